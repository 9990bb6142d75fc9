/*
 * Creates FunRunLocalConfiguration instances for the configuration type passed to the constructor.
 */
package com.tordenix.intellij.runner.function;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationType;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 运行配置的生成，生成对应的RunConfiguration类
 */
public class FunRunLocalConfigurationFactory extends ConfigurationFactory {
    /**
     * Creates a factory instance for the configuration type.
     *
     * @param type the configuration type this factory applies.
     */
    public FunRunLocalConfigurationFactory(@NotNull ConfigurationType type) {
        super(type);
    }

    @NotNull
    @Override
    public RunConfiguration createTemplateConfiguration(@NotNull Project project) {
        // The template configuration gets the fixed name "Debug Run FC", which is also the title
        // of the background task in FunRunLocalProfileState.
        return new FunRunLocalConfiguration(project, this, "Debug Run FC");
    }

    @NotNull
    @Override
    public RunConfiguration createConfiguration(@Nullable String name, @NotNull RunConfiguration template) {
        // Only the template's project is reused; none of its settings are copied here, so the new
        // configuration starts with a fresh model.
        return new FunRunLocalConfiguration(template.getProject(), this, name);
    }

    @NotNull
    @Override
    public String getName() {
        // Display name of this factory, separate from the configuration names above.
        return "Function Compute Configuration Factory";
    }

}
