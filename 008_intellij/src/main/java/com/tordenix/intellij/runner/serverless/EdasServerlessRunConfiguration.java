/*
 * Run configuration for deploying to SAE. It owns a DeployServerlessModel holding the deploy
 * settings, gives itself to the settings editor and to a fresh execution state on each run, and
 * passes RunConfigurationType.EDAS_SERVERLESS to the shared Alibaba Cloud base.
 */
package com.tordenix.intellij.runner.serverless;

import com.tordenix.intellij.model.edas.DeployServerlessModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.configurations.RuntimeConfigurationException;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasServerlessRunConfiguration extends AlibabaCloudRunConfigurationBase {

    /**
     * Deploy settings for this configuration, created empty in the constructor; getDeployModel
     * hands out this same object rather than a copy.
     */
    private DeployServerlessModel serverlessModel;


    public EdasServerlessRunConfiguration(@NotNull Project project,
                                          @NotNull ConfigurationFactory factory,
                                          String name) {
        super(project, factory, name, RunConfigurationType.EDAS_SERVERLESS);
        serverlessModel = new DeployServerlessModel();
    }

    @Override
    protected DeployServerlessModel getDeployModel() {
        return serverlessModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new EdasServerlessSettingsEditor(this);
    }


    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {

    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment) throws ExecutionException {
        // A new state is built for each run, and it takes its model by reference from this
        // configuration.
        return new EdasServerlessRunProfileState(executionEnvironment, this);
    }



}
