/*
 * Registers a single IntelliJ run configuration type for EDAS deployment. It offers two factories,
 * one for ECS applications and one for Kubernetes applications, and both build
 * EdasRunConfiguration instances. Callers reach the registered instance through getInstance, and
 * getConfigurationFactories lists the ECS factory before the Kubernetes one.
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
     * Looks up the instance the platform registered for this class instead of constructing a new
     * one, so every caller shares that object.
     */
    public static EdasConfiguration getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EdasConfiguration.class);
    }

    /**
     * Each call builds a new factory bound to this type, and nothing is cached, so two calls
     * return distinct objects.
     */
    public EdasConfigurationFactory getEdasConfigurationFactory() {
        return new EdasConfigurationFactory(this);
    }

    public EdasK8sConfigurationFactory getEdasK8sConfigurationFactory() {
        return new EdasK8sConfigurationFactory(this);
    }

    public EdasConfiguration() {
    }

    @Override
    public @Nls
    String getDisplayName() {
        return "EDAS on Alibaba Cloud";
    }

    public @Nls
    String getConfigurationTypeDescription() {
        return "EDAS on Alibaba Cloud";
    }

    public Icon getIcon() {
        return new ImageIcon(EdasConfiguration.class.getClassLoader().getResource("/icons/deploy.png"));
    }

    @NotNull
    public String getId() {
        // Fixed identifier the platform uses to match stored run configurations to this type.
        return "EDAS_RUN_CONFIGURATION";
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[] {new EdasConfigurationFactory(this), new EdasK8sConfigurationFactory(this)};
    }
}
