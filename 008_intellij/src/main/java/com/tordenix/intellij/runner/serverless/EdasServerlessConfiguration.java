/*
 * Registers the run configuration type for SAE deploys. The IDE looks up the registered instance
 * by class, shows its display name and icon, and asks it for factories that build the actual run
 * configurations. Each call to either factory getter creates a new
 * EdasServerlessConfigurationFactory bound to this type.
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

    /**
     * Returns the instance the platform registered, found by class, rather than constructing a new
     * one.
     */
    public static EdasServerlessConfiguration getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EdasServerlessConfiguration.class);
    }

    public EdasServerlessConfigurationFactory getEdasConfigurationFactory() {
        return new EdasServerlessConfigurationFactory(this);
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "SAE on\u00a0Alibaba Cloud";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "SAE on\u00a0Alibaba Cloud";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded through the class loader again on every call.
        return new ImageIcon(EdasServerlessConfiguration.class.getClassLoader()
                    .getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // Stored run configurations refer to their type by this id, so it has to stay stable.
        return "EDAS_SERVERLESS_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{new EdasServerlessConfigurationFactory(this)};
    }
}
