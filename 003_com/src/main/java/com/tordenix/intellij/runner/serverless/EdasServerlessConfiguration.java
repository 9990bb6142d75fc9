/*
 * Registers a run configuration type with the IDE, giving its id, display name, description and
 * icon. It also produces the factory that creates its configurations. getInstance looks up the
 * type the platform has registered rather than constructing a new one.
 */
package com.tordenix.intellij.runner.serverless;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasServerlessConfiguration implements ConfigurationType {
    public static EdasServerlessConfiguration getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EdasServerlessConfiguration.class);
    }

    public EdasServerlessConfigurationFactory getEdasConfigurationFactory() {
        // Each call returns a fresh factory bound to this type, not a shared one.
        return new EdasServerlessConfigurationFactory(this);
    }

    @Override
    public @Nls String getDisplayName() {
        return "SAE on\u00A0Alibaba Cloud";
    }

    @Override
    public @Nls String getConfigurationTypeDescription() {
        return "SAE on\u00A0Alibaba Cloud";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded from the class loader's resources on every call.
        return new ImageIcon(EdasServerlessConfiguration.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @Override
    public @NotNull String getId() {
        // Stored configurations are matched to this type by this id.
        return "EDAS_SERVERLESS_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Only one factory is offered, so adding this type presents no choice of factory.
        return new ConfigurationFactory[]{new EdasServerlessConfigurationFactory(this)};
    }

}
