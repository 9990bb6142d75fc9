/*
 * Creates the run configurations for the "Deploy to Mini Program" type, both the template that new
 * entries start from and named ones. Both kinds are CloudAppRunConfiguration instances bound back
 * to this factory.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class CloudAppConfigurationFactory extends ConfigurationFactory {
    public CloudAppConfigurationFactory(CloudAppConfigurationType configurationType) {
        super(configurationType);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template gets the type's display name as its default name.
        return new CloudAppRunConfiguration(project, this, "Deploy to Mini Program");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Only the project is read from the template here, and each result starts with its own
        // fresh DeployAppModel.
        return new CloudAppRunConfiguration(template.getProject(), this, name);

    }
}
