/*
 * Describes the container run configuration type to the IDE: display name, description, icon,
 * fixed id and a single factory. getInstance looks up the instance the platform has registered
 * instead of constructing one.
 */
package com.tordenix.intellij.runner.edas.container;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.icons.AllIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasContainerConfigurationType implements ConfigurationType {

    public static EdasContainerConfigurationType getInstance() {
        return ConfigurationTypeUtil.findConfigurationType(EdasContainerConfigurationType.class);
    }

    public EdasContainerConfigurationFactory getEdasConfigurationFactory() {
        // Builds a new factory on each call. It is a different object from the one returned by
        // getConfigurationFactories.
        return new EdasContainerConfigurationFactory(this);
    }

    @Override
    @Nls
    public String getDisplayName() {
        return "Alibaba Microservice Container";
    }

    @Override
    @Nls
    public String getConfigurationTypeDescription() {
        return "Alibaba Microservice Container";
    }

    @Override
    public Icon getIcon() {
        return AllIcons.Actions.Run_anything;
    }

    @Override
    @NotNull
    public String getId() {
        // Fixed id under which the platform matches this type; changing it would separate it from
        // configurations stored under the old id.
        return "ALIBABA_MICROSERVICE_CONTAINER_CONFIGURATION";
    }

    @Override
    public ConfigurationFactory[] getConfigurationFactories() {
        // Returns a fresh one-element array, with a new factory, on each call.
        return new ConfigurationFactory[] {new EdasContainerConfigurationFactory(this)};
    }
}
