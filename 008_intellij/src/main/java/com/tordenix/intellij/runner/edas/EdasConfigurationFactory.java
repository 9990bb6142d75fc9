/*
 * Creates EDAS run configurations for ECS clusters; because EdasRunConfiguration inspects its
 * factory's class, every configuration built here gets a DeployEdasModel, the ECS settings editor
 * and kind "ECS".
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasConfigurationFactory extends ConfigurationFactory {
    public EdasConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new EdasRunConfiguration(project, this,"Deploy to EDAS ECS Cluster");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Only the template's project is carried over; the new configuration gets a fresh deploy
        // model from its constructor.
        return new EdasRunConfiguration(template.getProject(), this, name);
    }

    @Override
    @Nls
    public String getName() {
        return "EDAS configuration factory";
    }
}
