/*
 * Run configuration whose deploy flavour is set by the factory that created it. The factory class
 * picks three things: the deploy model built in the constructor, the settings editor returned, and
 * the kind string. The run-profile state uses that kind string to cast the model back to its
 * concrete class, so all three factory tests have to agree.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.model.edas.DeployEdasModel;
import com.tordenix.intellij.model.edas.DeployFastModel;
import com.tordenix.intellij.model.edas.DeployK8sModel;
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

public class EdasRunConfiguration extends AlibabaCloudRunConfigurationBase {

    /**
     * Chosen once in the constructor and not reassigned in this class. The run state receives this
     * same instance through getDeployModel.
     */
    private BaseDeployModel deployModel;

    public EdasRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, String name) {
        super(project, factory, name, AlibabaCloudRunConfigurationBase.RunConfigurationType.EDAS);
        // Any factory that is neither the K8s nor the fast-deploy factory falls back to the ECS
        // model. The K8s test comes first, so it wins if a factory would match both.
        if (factory instanceof EdasK8sConfigurationFactory) {
            deployModel = new DeployK8sModel();
        } else if (factory instanceof EdasFastDeployConfigurationFactory) {
            deployModel = new DeployFastModel();
        } else {
            deployModel = new DeployEdasModel();
        }
    }

    @Override
    protected BaseDeployModel getDeployModel() {
        return deployModel;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        SettingsEditor settingsEditor;
        // A new editor is built on each call. It uses the same factory tests as the constructor,
        // so the editor matches the kind of model created there.
        if (getFactory() instanceof EdasK8sConfigurationFactory) {
            settingsEditor = new EdasK8sSettingEditor(this);
        } else if (getFactory() instanceof EdasFastDeployConfigurationFactory) {
            settingsEditor = new EdasFastDeploySettingEditor(this);
        } else {
            settingsEditor = new EdasSettingsEditor(this);
        }
        return settingsEditor;
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment)
        throws ExecutionException {
        // A new state is built for each execution. It holds this configuration and reads its kind
        // and deploy model once, in its constructor.
        return new EdasRunProfileState(executionEnvironment, this);
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {
    }

    @Override
    public String getKind() {
        // These strings must match the ones tested in EdasRunProfileState. For example, a K8s
        // factory yields "K8S", and the state then casts the model to DeployK8sModel.
        if (getFactory() instanceof EdasK8sConfigurationFactory) {
            return "K8S";
        }
        if (getFactory() instanceof EdasFastDeployConfigurationFactory) {
            return "FAST_DEPLOY";
        }
        return "ECS";
    }

}
