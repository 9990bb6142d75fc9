/*
 * Creates FunRunLocalConfiguration instances for FunRunLocalConfigurationType: one template
 * configuration per project, and named configurations based on that template.
 */
package com.tordenix.intellij.runner.function;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunRunLocalConfigurationFactory extends ConfigurationFactory {
    public FunRunLocalConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template gets the same default name that the configuration type shows.
        return new FunRunLocalConfiguration(project, this, "Debug Run FC");
    }

    @NotNull
    public RunConfiguration createConfiguration(@Nullable String name, @NotNull RunConfiguration template) {
        // Only the project is taken from the template. Each new configuration starts with its own
        // freshly created FunctionComputeModel rather than a copy of the template's model.
        return new FunRunLocalConfiguration(template.getProject(), this, name);
    }

    @NotNull
    public String getName() {
        return "Function Compute Configuration Factory";
    }
}
