/*
 * Declares a run configuration type for deploying to a registry or Kubernetes, with a fixed
 * display name, description, id and icon. It offers two configuration factories, and the IDE
 * creates the actual run configurations through them.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AcsConfigurationType implements ConfigurationType {

    @Override
    @Nls
    public String getDisplayName() {
        return "Deploy to Registry / Kubernetes";
    }

    @Nls
    public String getConfigurationTypeDescription() {
        return "Deploy to Registry / Kubernetes";
    }

    public Icon getIcon() {
        // Builds a new icon on each call from the classpath resource that the deploy run types
        // share.
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        return "DEPLOY_ACS_RUN_CONFIGURATION";
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        // The Acs factory is listed before the Acr factory.
        return new ConfigurationFactory[]{new AcsConfigurationFactory(this), new AcrConfigurationFactory(this)};
    }
}
