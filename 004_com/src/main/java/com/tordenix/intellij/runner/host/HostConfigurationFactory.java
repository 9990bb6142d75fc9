/*
 * Builds HostRunConfiguration objects for HostConfigurationType, giving the template a fixed name
 * and giving copies made from a template that template's project and the caller's name.
 */
package com.tordenix.intellij.runner.host;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class HostConfigurationFactory extends ConfigurationFactory {
    public HostConfigurationFactory(HostConfigurationType hostConfigurationType) {
        super(hostConfigurationType);
    }

    @Override
    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new HostRunConfiguration(project, this, "Deploy to Host");
    }

    @Override
    public RunConfiguration createConfiguration(String name,
        RunConfiguration template) {
        // The template must not be null, because its project is read here.
        return new HostRunConfiguration(template.getProject(), this, name);
    }

    @Override
    @NotNull
    public String getId() {
        // The id reuses getName(), so the id and the display name are always the same string.
        return getName();
    }
}
