/*
 * Registers the host-deploy run configuration type with the IDE: it supplies the icon, the label
 * and id, and a single factory that creates HostRunConfiguration instances.
 */
package com.tordenix.intellij.runner.host;

import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class HostConfigurationType implements ConfigurationType {
    public Icon getIcon() {
        // Builds a new icon on each call from a resource found through the class loader of
        // AcsConfigurationType.
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("icons/deploy.png"));
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "Deploy to Host";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "Deploy to Host";
    }

    @NotNull
    @Override
    public String getId() {
        // The IDE stores run configurations under this id, so changing it orphans the ones already
        // saved.
        return "DEPLOY_HOST_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{new HostConfigurationFactory(this)};
    }
}
