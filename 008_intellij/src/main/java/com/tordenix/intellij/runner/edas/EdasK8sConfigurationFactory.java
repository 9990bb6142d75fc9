/*
 * Creates EDAS run configurations for Kubernetes clusters; EdasRunConfiguration recognises this
 * factory class and so gives its configurations a DeployK8sModel, the Kubernetes settings editor
 * and kind "K8S".
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasK8sConfigurationFactory extends ConfigurationFactory {
    public EdasK8sConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Default name shown for configurations made from this factory's template.
        return new EdasRunConfiguration(project, this,"Deploy to EDAS K8s Cluster");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Takes only the project from the template, so the result starts with the fresh Kubernetes
        // model its constructor creates.
        return new EdasRunConfiguration(template.getProject(), this, name);
    }

    @Override
    @Nls
    public String getName() {
        return "EDAS for Kubernetes Application";
    }
}
