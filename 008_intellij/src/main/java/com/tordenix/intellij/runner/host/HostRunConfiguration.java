/*
 * Holds the settings of one host-deploy run. Each instance owns an UploadDeployModel, hands it out
 * by reference, and supplies the settings editor and the execution state that work on it. Running
 * the configuration creates a HostRunProfileState bound to this object and its project.
 */
package com.tordenix.intellij.runner.host;

import com.tordenix.intellij.model.UploadDeployModel;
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
 * 主机部署的运行configuration 配置
 */
public class HostRunConfiguration extends AlibabaCloudRunConfigurationBase {

    /**
     * Returned by reference, so changes made through getDeployModel stay on this configuration,
     * such as the Gradle artifact path that the run state writes back.
     */
    private UploadDeployModel model = new UploadDeployModel();

    public HostRunConfiguration(@NotNull final Project project, @Nullable final ConfigurationFactory factory,
                                final String name) {
        super(project, factory, name);
    }

    @Override
    public UploadDeployModel getDeployModel() {
        return model;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // A new editor on each call, each one holding this configuration.
        return new HostDeploySettingsEditor(this);
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment)
            throws ExecutionException {
        return new HostRunProfileState(environment, getProject(), this);
    }
}
