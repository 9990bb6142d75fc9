/*
 * Declares the ECS deployment run configuration type with its display name, description, icon and
 * id. getInstance finds the platform-registered instance of this class. getConfigurationFactories
 * exposes a single EcsConfigurationFactory, which creates the EcsRunConfiguration objects.
 */
package com.tordenix.intellij.runner.ecs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EcsConfiguration implements ConfigurationType {

    public static EcsConfiguration getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EcsConfiguration.class);
    }

    @Nls
    @Override
    public String getDisplayName() {
        return "ECS on Alibaba Cloud";
    }

    @Nls
    @Override
    public String getConfigurationTypeDescription() {
        return "ECS on Alibaba Cloud";
    }

    @Override
    public Icon getIcon() {
        // The icon is loaded from the classpath on every call.
        return new ImageIcon(EcsConfiguration.class.getResource("/icons/deploy.png"));
    }

    @NotNull
    @Override
    public String getId() {
        // This id identifies the configuration type in stored run configurations.
        return "ECS_RUN_CONFIGRATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        return new ConfigurationFactory[]{getEcsConfigurationFactory()};
    }

    public EcsConfigurationFactory getEcsConfigurationFactory() {
        // Each call returns a new factory bound to this type.
        return new EcsConfigurationFactory(this);
    }
}
