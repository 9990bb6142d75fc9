/*
 * Creates the full Kubernetes variant of the deploy run configuration. Because this factory is not
 * the registry one, the configuration's editor shows both the registry and Kubernetes tabs and
 * clears the image-only flag on apply.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AcsConfigurationFactory extends ConfigurationFactory {
    public AcsConfigurationFactory(AcsConfigurationType acsConfigurationType) {
        super(acsConfigurationType);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new AcsRunConfiguration(project, this, "Deploy to Kubernetes");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // Only the template's project is reused; the model starts empty.
        return new AcsRunConfiguration(template.getProject(), this, name);
    }

    @NotNull
    @Override
    public String getId() {
        // The platform persists this id with saved configurations, so it must stay stable.
        return "CS Kubernetes on Alibaba Cloud";
    }

    @NotNull
    @Override
    public String getName() {
        return "Deploy to Kubernetes";
    }
}
