/*
 * Factory the IDE uses to create ECS deploy run configurations, both the template and the named
 * ones.
 */
package com.tordenix.intellij.runner.ecs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EcsConfigurationFactory extends ConfigurationFactory {

    public EcsConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new EcsRunConfiguration(project, this, "Deploy to Ecs");
    }

    @NotNull
    @Override
    public String getId() {
        // The id is the same string as the display name, so renaming the factory also changes the
        // id the platform stores configurations under.
        return getName();
    }

    @Nls
    @Override
    public String getName() {
        return "Ecs configuration factory";
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Builds a new configuration in the template's project under the given name instead of
        // cloning the template's settings.
        return new EcsRunConfiguration(template.getProject(), this, name);
    }
}
