/*
 * Registers the EDAS run configuration type with the IntelliJ platform, giving its id, display
 * name, description and icon. It offers two factories, one for ECS cluster deployments and one for
 * Kubernetes deployments. Each factory hands this type to its superclass and builds
 * EdasRunConfiguration objects, whose deploy model and editor depend on which factory made them.
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasConfiguration implements ConfigurationType {

    /**
     * Looks the type up through the platform instead of constructing one, so callers get the
     * instance the platform has registered.
     */
    public static EdasConfiguration getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EdasConfiguration.class);
    }

    public EdasConfigurationFactory getEdasConfigurationFactory() {
        return new EdasConfigurationFactory(this);
    }

    public EdasK8sConfigurationFactory getEdasK8sConfigurationFactory() {
        return new EdasK8sConfigurationFactory(this);
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "EDAS on\u00a0Alibaba Cloud";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "EDAS on\u00a0Alibaba Cloud";
    }

    @Override
    public Icon getIcon() {
        return new ImageIcon(EdasConfiguration.class.getClassLoader().getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        return "EDAS_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Builds fresh factory instances on every call, with the ECS factory listed first.
        return new ConfigurationFactory[]{new EdasConfigurationFactory(this), new EdasK8sConfigurationFactory(this)};
    }
}
