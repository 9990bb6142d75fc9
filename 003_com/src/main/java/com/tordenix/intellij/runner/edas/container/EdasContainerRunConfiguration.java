/*
 * Run configuration for the container run. It owns the deploy settings model, gives the IDE a
 * settings editor bound to itself, and builds a new EdasContainerState whenever the IDE asks for a
 * state to execute. It also implements the IDE interface that suppresses the default run action.
 */
package com.tordenix.intellij.runner.edas.container;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.model.edas.container.EdasContainerModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfile;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.RunConfigurationWithSuppressedDefaultRunAction;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class EdasContainerRunConfiguration extends AlibabaCloudRunConfigurationBase
        implements RunConfigurationWithSuppressedDefaultRunAction, RunProfile {

    /**
     * Declared with the base type but always holding an EdasContainerModel from the constructor;
     * EdasContainerHelper casts getDeployModel() back to EdasContainerModel and relies on this.
     */
    private BaseDeployModel containerModel;

    public EdasContainerRunConfiguration(Project project, ConfigurationFactory configurationFactory, String name) {
        super(project, configurationFactory, name);
        containerModel = new EdasContainerModel();
    }

    @Override
    protected BaseDeployModel getDeployModel() {
        return containerModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new EdasContainerSettingsEditor(this);
    }

    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment env) throws ExecutionException {
        // Each launch gets its own state object, built with the project and this configuration.
        EdasContainerState state = new EdasContainerState(getProject(), this);
        return state;
    }
}
