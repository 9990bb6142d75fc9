/*
 * Creates EdasRunConfiguration instances for the fast deploy variant of the EDAS type, for both
 * the template and each new configuration.
 */
package com.tordenix.intellij.runner.edas;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class EdasFastDeployConfigurationFactory extends ConfigurationFactory {
    public EdasFastDeployConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    public String getId() {
        // The id equals the factory name, so changing the name changes the id too.
        String str = getName();
        return str;
    }

    @NotNull
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // Templates start with a fixed default name.
        return new EdasRunConfiguration(project, this, "CNKIT Deploy to EDAS application");
    }

    public RunConfiguration createConfiguration(String name, RunConfiguration template) {
        // The project comes from the template configuration passed in.
        return new EdasRunConfiguration(template.getProject(), this, name);
    }

    @Override
    @Nls
    public String getName() {
        return "EDAS for CNKIT Deploy";
    }
}
