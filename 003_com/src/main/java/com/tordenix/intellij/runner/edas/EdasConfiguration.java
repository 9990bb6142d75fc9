/*
 * Declares the EDAS run configuration type, with a fixed name, description, id and icon, and three
 * factories: standard, Kubernetes and fast deploy. Callers reach the instance the IDE registered
 * through getInstance and can then ask it for any one factory.
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasConfiguration implements ConfigurationType
{
    public static EdasConfiguration getInstance() {
        // Looks up the instance the IDE registered for this class instead of creating a new one.
        return (EdasConfiguration) ConfigurationTypeUtil.findConfigurationType(EdasConfiguration.class);
    }

    public EdasFastDeployConfigurationFactory getEdasFastDeployConfigurationFactory() {
        // Each of these getters returns a new factory bound to this type, not one of the instances
        // from getConfigurationFactories.
        return new EdasFastDeployConfigurationFactory(this);
    }

    public EdasConfigurationFactory getEdasConfigurationFactory() {
        return new EdasConfigurationFactory(this);
    }

    public EdasK8sConfigurationFactory getEdasK8sConfigurationFactory() {
        return new EdasK8sConfigurationFactory(this);
    }

    @Override
    @Nls
    public String getDisplayName() {
        return "EDAS on Alibaba Cloud";
    }

    @Nls
    public String getConfigurationTypeDescription() {
        return "EDAS on Alibaba Cloud";
    }

    public Icon getIcon() {
        return new ImageIcon(EdasConfiguration.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        return "EDAS_RUN_CONFIGURATION";
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        // The order of this array is standard, then Kubernetes, then fast deploy.
        return new ConfigurationFactory[]{
        new EdasConfigurationFactory(this),
        new EdasK8sConfigurationFactory(this),
        new EdasFastDeployConfigurationFactory(this)};
    }
}
