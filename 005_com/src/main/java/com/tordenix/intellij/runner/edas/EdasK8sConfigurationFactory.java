/*
 * Creates EDAS run configurations for Kubernetes applications, and new templates get the default
 * name "Deploy to EDAS K8s Cluster".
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
    public String getId() {
        // The id is the display name, so editing the name returned below also changes the id that
        // configurations are matched by.
        String str = this.getName();
        return str;
    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new EdasRunConfiguration(project, this, "Deploy to EDAS K8s Cluster");
    }

    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Only the template's project is reused, and the configuration's other settings start
        // fresh in EdasRunConfiguration.
        return new EdasRunConfiguration(template.getProject(), this, name);
    }

    public @Nls String getName() {
        return "EDAS for Kubernetes Application";
    }
}
