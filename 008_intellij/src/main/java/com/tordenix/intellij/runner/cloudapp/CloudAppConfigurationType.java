/*
 * Describes the "Deploy to Mini Program" run configuration type to the IDE: its name, description,
 * icon, stable id and the one factory that builds its configurations.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CloudAppConfigurationType implements ConfigurationType {

    @Nls
    @Override
    public String getDisplayName() {
        return "Deploy to Mini Program";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "Deploy to Mini Program";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded again as a new ImageIcon on each call.
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // The IDE uses this id to match stored configurations to this type, so it has to stay the
        // same.
        return "DEPLOY_CLOUD_APP_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call builds a new array holding one factory tied to this type.
        return new ConfigurationFactory[]{new CloudAppConfigurationFactory(this)};
    }
}
