/*
 * Stores the deployment settings of one "Deploy to Mini Program" entry and links them to the IDE's
 * run machinery. The settings live in one DeployAppModel that the configuration owns and returns
 * from getDeployModel. The settings editor and the execution state come from this class, and
 * CloudAppProfileState reads the same model object when it runs.
 */
package com.tordenix.intellij.runner.cloudapp;

import com.tordenix.intellij.model.DeployAppModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Run configuration for deploying to a Mini Program.
 */
public class CloudAppRunConfiguration extends AlibabaCloudRunConfigurationBase {

    /**
     * The Deploy model.
     */
    private DeployAppModel model = new DeployAppModel();

    /**
     * Instantiates a new cloud app run configuration.
     *
     * @param project                the project
     * @param factory                the factory
     * @param name                   the name
     */
    public CloudAppRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory,
                                 String name) {
        super(project, factory, name);
    }

    @Override
    public DeployAppModel getDeployModel() {
        return this.model;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // A new editor is built on each request.
        return new CloudAppSettingsEditor();
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment)
            throws ExecutionException {
        // A new state is built for each execution and given this configuration, so it uses
        // whatever the model holds at that moment.
        return new CloudAppProfileState(environment, this);
    }
}
