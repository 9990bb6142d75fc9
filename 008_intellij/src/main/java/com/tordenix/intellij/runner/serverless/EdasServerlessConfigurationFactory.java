/*
 * Builds EdasServerlessRunConfiguration objects for the SAE configuration type. The template gets
 * a fixed default name, while configurations made from a template take the caller's name and the
 * template's project.
 */
package com.tordenix.intellij.runner.serverless;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasServerlessConfigurationFactory extends ConfigurationFactory {

    public EdasServerlessConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The platform copies new configurations from this template, so its name is the default
        // one.
        return new EdasServerlessRunConfiguration(project, this,
                "Deploy to SAE");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // template must not be null, because its project is read here.
        return new EdasServerlessRunConfiguration(template.getProject(), this, name);
    }

    @Nls
    @Override
    public String getName() {
        return ("SAE configuration factory");
    }
}
