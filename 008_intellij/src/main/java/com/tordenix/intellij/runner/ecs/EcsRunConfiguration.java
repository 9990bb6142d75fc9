/*
 * A run configuration that holds the UploadDeployModel describing what to upload and to which ECS
 * instance. The base class is told this is the ECS kind. The settings editor is bound to this
 * object, and getState builds an EcsRunProfileState for each execution. That state reads the model
 * once, in its constructor.
 */
package com.tordenix.intellij.runner.ecs;

import com.tordenix.intellij.model.UploadDeployModel;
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

public class EcsRunConfiguration extends AlibabaCloudRunConfigurationBase {

    /**
     * Created empty in the constructor and replaced through setDeployEcsModel.
     */
    private UploadDeployModel deployEcsModel;
    private static final String UNNAMED = "Unnamed";
    private static final String DEFAULT_NAME = "ECS on Alibaba Cloud ";

    public EcsRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, String name) {
        // RunConfigurationType.ECS tells the shared base class which kind of cloud target this
        // configuration is for.
        super(project, factory, name, RunConfigurationType.ECS);
        deployEcsModel = new UploadDeployModel();
    }

    @Override
    public UploadDeployModel getDeployModel() {
        return deployEcsModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        return new EcsSettingsEditor(this);
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) throws ExecutionException {
        // A new state per execution, so each run reads the model that is current at that moment.
        return new EcsRunProfileState(environment, this);
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
        // TODO check configuration
    }

    public void setDeployEcsModel(UploadDeployModel deployEcsModel) {
        // Any EcsRunProfileState that was already created keeps the model it captured and does not
        // see this replacement.
        this.deployEcsModel = deployEcsModel;
    }
}
