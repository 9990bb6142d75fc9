/*
 * Builds run configurations of a single kind: the template and every named configuration are
 * EdasServerlessRunConfiguration objects tied to this factory, and the factory's id is its display
 * name.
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
    public String getId() {
        // The id is the same string that getName returns, so changing the display name also
        // changes the id.
        String name = this.getName();

        return name;
    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Template configurations always get the fixed default name "Deploy to SAE".
        return new EdasServerlessRunConfiguration(project, this, "Deploy to SAE");
    }

    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The project comes from the template, so the template must not be null here.
        return new EdasServerlessRunConfiguration(template.getProject(), this, name);
    }

    @Nls
    @Override
    public String getName() {
        return "SAE configuration factory";
    }
}
