/*
 * Creates multirun run configurations for IntelliJ's run-configuration system on behalf of the
 * owning type. Template configurations get a fixed name, while configurations made from a template
 * reuse that template's project and take the caller's name.
 */
package com.tordenix.intellij.runner.multirun;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class MultiRunConfigurationFactory extends ConfigurationFactory {

    public MultiRunConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Every template gets the same name, which matches the text of DISPLAY_NAME in
        // MultiRunConfigurationType.
        return new MultiRunConfiguration(project, this, "Cloud Toolkit Multirun");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The project is read from the template, so a null template throws NullPointerException
        // here.
        return new MultiRunConfiguration(template.getProject(), this, name);
    }

    @Override
    public @NotNull String getId() {
        return getName();
    }

}
