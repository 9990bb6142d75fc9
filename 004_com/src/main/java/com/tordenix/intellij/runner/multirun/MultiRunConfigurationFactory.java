/*
 * Supplies the platform with template run configurations for the multirun configuration type,
 * which hands itself to this factory when it registers it at construction.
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
        // Each request yields a fresh configuration tied to the given project and this factory,
        // named with a fixed literal rather than a type constant.
        return new MultiRunConfiguration(project, this, "Cloud Toolkit Multirun");
    }
}
