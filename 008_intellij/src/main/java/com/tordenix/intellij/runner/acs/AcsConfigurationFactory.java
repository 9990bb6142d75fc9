/*
 * Creates the AcsRunConfiguration instances for the configuration type passed to its constructor.
 * Templates get a fixed default name, while configurations made from a template take the given
 * name and the template's project. getName supplies this factory's display label.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AcsConfigurationFactory
        extends ConfigurationFactory {

    public AcsConfigurationFactory(AcsConfigurationType acsConfigurationType) {
        super(acsConfigurationType);
    }

    @Override
    public @NotNull
    RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new AcsRunConfiguration(project, this, "Deploy to ACK");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The project comes from the template, so the new configuration belongs to the same
        // project.
        return new AcsRunConfiguration(template.getProject(), this, name);
    }

    @NotNull
    @Override
    public String getName() {
        return "CS Kubernetes on Alibaba Cloud";
    }
}
