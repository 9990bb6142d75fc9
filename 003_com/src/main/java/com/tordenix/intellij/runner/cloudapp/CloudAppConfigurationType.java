/*
 * Declares the run configuration type for deploying to a mini program, with a fixed name,
 * description, id and icon, and a single factory that creates its configurations.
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
    @Override
    @Nls
    public String getDisplayName() {
        return "Deploy to Mini Program";
    }

    @Nls
    public String getConfigurationTypeDescription() {
        return "Deploy to Mini Program";
    }

    public Icon getIcon() {
        // Loads the same icons/deploy.png resource as the registry deploy type, through that
        // type's class loader, and builds a new icon on each call.
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        return "DEPLOY_CLOUD_APP_RUN_CONFIGURATION";
    }

    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{new CloudAppConfigurationFactory(this)};
    }
}
