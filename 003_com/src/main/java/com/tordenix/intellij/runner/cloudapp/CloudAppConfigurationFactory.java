/*
 * Creates run configurations for the mini program deploy type. The IDE calls it for both the
 * template and each named configuration, and every one is a CloudAppRunConfiguration.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class CloudAppConfigurationFactory extends ConfigurationFactory {
    public CloudAppConfigurationFactory(CloudAppConfigurationType fact) {
        super(fact);
    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template starts with a fixed default name.
        return new CloudAppRunConfiguration(project, this, "Deploy to Mini Program");
    }

    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // New configurations take their project from the template passed in.
        return new CloudAppRunConfiguration(template.getProject(), this, name);
    }

    @NotNull
    public String getId() {
        // The id is the factory name, so renaming the factory also changes its id.
        String str = getName();
        return str;
    }

    @Override
    @Nls
    public String getName() {
        return "Cloud App configuration factory";
    }
}
