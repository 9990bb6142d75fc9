/*
 * Registers the Alibaba Cloud deployment run configuration type with the IDE, giving it a display
 * name, description, icon and fixed identifier. It hands out two factories, one for the full
 * image-and-cluster deployment and one for image-only pushes, and both point back to this type.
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
        return "ACR and ACK on Alibaba Cloud";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "ACR and ACK on Alibaba Cloud";
    }

    @Override
    public Icon getIcon() {
        return new ImageIcon(AcsConfigurationType.class.getClassLoader().getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // The IDE stores this identifier with saved run configurations, so changing it separates
        // existing ones from this type.
        return "DEPLOY_ACS_RUN_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Each call builds new factory instances, each tied to this type.
        return new ConfigurationFactory[]{new AcsConfigurationFactory(this), new AcrConfigurationFactory(this)};
    }
}
