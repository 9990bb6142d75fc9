/*
 * Run configuration for a local Function Compute run that always goes through the debugger. It
 * owns the FunctionComputeModel that FunRunLocalProfileState reads through getDeployModel.
 * getState passes the configuration itself to that state.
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

/**
 * 运行配置，把用户在配置界面填写的配置信息转换为运行时所需的数据结构
 */
public class FunRunLocalConfiguration extends AlibabaCloudRunConfigurationBase {
    /**
     * One model per configuration; getDeployModel returns this same instance each time.
     */
    private FunctionComputeModel functionComputeModel = new FunctionComputeModel();

    public FunRunLocalConfiguration(
            @NotNull Project project,
            @Nullable ConfigurationFactory factory,
            String name) {
        // Tags the configuration with the FUNCTION type for the base class.
        super(project, factory, name, AlibabaCloudRunConfigurationBase.RunConfigurationType.FUNCTION);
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

    /**
     * 用户对函数计算的本地运行
     */
    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment) throws ExecutionException {
        // Discards the executor and environment it was given and builds a fresh environment with
        // the debug executor, so even a plain Run launches in debug mode.
        executor = DefaultDebugExecutor.getDebugExecutorInstance();
        executionEnvironment = ExecutionEnvironmentBuilder.create(executor, this).build();
        return new FunRunLocalProfileState(executionEnvironment, this);
    }

}
