/*
 * Creates EcsRunConfiguration objects for the ECS configuration type. The platform calls
 * createTemplateConfiguration for the per-project template, which gets a fixed name.
 * createConfiguration builds a named configuration that takes only the project from the given
 * template.
 */
package com.tordenix.intellij.runner.ecs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EcsConfigurationFactory extends ConfigurationFactory {

    /**
     * Creates a factory for the specified run configuration type.
     *
     * @param type the run configuration type for which the factory is created.
     */
    public EcsConfigurationFactory(@NotNull final ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Template configurations are always named "Deploy to Ecs".
        return new EcsRunConfiguration(project, this, "Deploy to Ecs");
    }

    @Nls
    @Override
    public String getName() {
        return "Ecs configuration factory";
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Only the project is taken from the template, and the new configuration starts with a
        // fresh UploadDeployModel from its constructor.
        return new EcsRunConfiguration(template.getProject(), this, name);
    }
}
