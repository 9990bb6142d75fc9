/*
 * Creates the registry-only variant of the deploy run configuration. Both creation paths build an
 * AcsRunConfiguration bound to this factory, and that binding is what later makes its editor show
 * only the registry tab and mark the deploy as image-only.
 */
package com.tordenix.intellij.runner.acs;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class AcrConfigurationFactory extends ConfigurationFactory {
    public AcrConfigurationFactory(AcsConfigurationType acsConfigurationType) {
        super(acsConfigurationType);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        return new AcsRunConfiguration(project, this, "Deploy to Registry");
    }

    @Override
    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The new configuration takes its project from the template but gets a fresh model, not
        // the template's settings.
        return new AcsRunConfiguration(template.getProject(), this, name);
    }

    @NotNull
    @Override
    public String getId() {
        // The platform stores this id to map saved configurations back to the factory, so changing
        // it orphans existing ones.
        return "Deploy to ACR";
    }

    @NotNull
    @Override
    public String getName() {
        return "Deploy to Registry";
    }
}
