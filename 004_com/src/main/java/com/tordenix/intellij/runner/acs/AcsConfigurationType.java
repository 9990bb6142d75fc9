/*
 * Registers one run configuration type that offers two factories, full Kubernetes deploy and
 * registry-only deploy, both producing AcsRunConfiguration. The factory picked decides the editor
 * layout and whether the deploy stops after the image.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class AcsConfigurationType implements ConfigurationType {
    @Nls
    @Override
    public String getDisplayName() {
        return "Deploy to Registry / Kubernetes";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "Deploy to Registry / Kubernetes";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded from the plugin's class loader anew on each call.
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        return "DEPLOY_ACS_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Fresh factory instances are created per call, with the Kubernetes factory listed before
        // the registry one.
        return new ConfigurationFactory[]{new AcsConfigurationFactory(this), new AcrConfigurationFactory(this)};
    }
}
