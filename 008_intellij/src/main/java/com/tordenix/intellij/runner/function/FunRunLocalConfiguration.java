/*
 * A run configuration for invoking a Function Compute function locally. It owns one
 * FunctionComputeModel that the settings editor and the profile state read through getDeployModel.
 * Whatever executor the platform passes in, getState always builds a debug execution environment
 * and hands it to FunRunLocalProfileState.
 */
package com.tordenix.intellij.runner.function;

import com.tordenix.intellij.model.function.FunctionComputeModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.executors.DefaultDebugExecutor;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.execution.runners.ExecutionEnvironmentBuilder;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FunRunLocalConfiguration extends AlibabaCloudRunConfigurationBase {
    /**
     * Created once with the configuration and returned as the same instance on every
     * getDeployModel call, so changes made through one caller are seen by the others.
     */
    private FunctionComputeModel functionComputeModel = new FunctionComputeModel();

    public FunRunLocalConfiguration(@NotNull Project project,	@Nullable ConfigurationFactory factory, String name) {
        super(project, factory, name);
    }

    @Override
    public FunctionComputeModel getDeployModel() {
        return functionComputeModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new FunRunLocalSettingsEditor();
    }

    @Nullable
    @Override
    public RunProfileState getState(
            @NotNull Executor executor,
            @NotNull ExecutionEnvironment executionEnvironment) throws ExecutionException {
        // The executor and environment passed in are replaced. A fresh environment is built for
        // the debug executor and this configuration, so the profile state always gets a debug
        // environment, even when the user chose Run.
        executor = DefaultDebugExecutor.getDebugExecutorInstance();
        executionEnvironment = ExecutionEnvironmentBuilder.create(executor, this).build();
        return new FunRunLocalProfileState(executionEnvironment, this);
    }

}
