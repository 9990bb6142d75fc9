/*
 * Creates the run configurations for the host-deploy type: both templates and new entries are
 * HostRunConfiguration objects bound to this factory.
 */
package com.tordenix.intellij.runner.host;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class HostConfigurationFactory extends ConfigurationFactory {
    public HostConfigurationFactory(final HostConfigurationType configurationType) {
        super(configurationType);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull final Project project) {
        return new HostRunConfiguration(project, this, "Deploy to Host");
    }

    @Override
    public RunConfiguration createConfiguration(final String name, final RunConfiguration template) {
        // Builds the new configuration from the template's project and the given name only, so
        // template must not be null.
        return new HostRunConfiguration(template.getProject(), this, name);
    }
}
