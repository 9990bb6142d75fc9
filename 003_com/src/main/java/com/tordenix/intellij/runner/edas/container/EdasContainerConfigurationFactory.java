/*
 * Creates run configurations of the container type, each with the same fixed name. Its id is taken
 * from getName, so changing that string also changes the factory id.
 */
package com.tordenix.intellij.runner.edas.container;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasContainerConfigurationFactory extends ConfigurationFactory {

    public EdasContainerConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public String getId() {
        return getName();
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new EdasContainerRunConfiguration(project, this, "Alibaba Microservice Container");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The requested name is ignored, and only the template's project is reused. Every
        // configuration gets the fixed name.
        return new EdasContainerRunConfiguration(template.getProject(),  this, "Alibaba Microservice Container");
    }

    @Override
    @Nls
    public String getName() {
        return "Alibaba Microservice Container";
    }
}
