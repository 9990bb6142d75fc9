/*
 * Each instance owns one EdasRemoteDebugModel, and the settings editor and the run state can reach
 * it through getDeployModel because both are given this configuration. getConfigurationEditor
 * builds a new editor on each call, and getState builds a new EdasRemoteDebugState for every
 * launch, so only the model persists between runs.
 */
package com.tordenix.intellij.runner.edas.debug;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.model.edas.EdasRemoteDebugModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

/** Debugs a JVM in the cloud through a proxy profile's port forward (see EdasRemoteDebugState). */
public class EdasRemoteDebugRunConfiguration extends AlibabaCloudRunConfigurationBase {
    /**
     * Created with the configuration and never replaced, so its settings live as long as this
     * object does.
     */
    private final EdasRemoteDebugModel deployModel = new EdasRemoteDebugModel();

    public EdasRemoteDebugRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, String name) {
        super(project, factory, name, RunConfigurationType.EDAS);
    }

    @Override
    public BaseDeployModel getDeployModel() {
        return deployModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new EdasRemoteDebugSettingsEditor(this);
    }

    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        return new EdasRemoteDebugState(getProject(), this);
    }
}
