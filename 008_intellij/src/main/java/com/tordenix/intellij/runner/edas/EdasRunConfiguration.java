/*
 * Holds one EDAS deployment target and gives the platform a settings editor, a run state and a
 * kind string. Whether the target is ECS or Kubernetes is decided only by the class of the factory
 * that created it. The constructor, the editor choice and getKind all use the same instanceof
 * test, so model, editor and kind always agree. EdasRunProfileState relies on that agreement when
 * it casts the model by kind.
 */
package com.tordenix.intellij.runner.edas;

import com.tordenix.intellij.model.BaseDeployModel;
import com.tordenix.intellij.model.edas.DeployEdasModel;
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
     * Set once in the constructor and not replaced in this class; the run state reads and fills
     * this same object.
     */
    private BaseDeployModel deployModel;
    public EdasRunConfiguration(@NotNull Project project, @NotNull ConfigurationFactory factory, String name) {
        super(project, factory, name, RunConfigurationType.EDAS);
        // Any factory other than the Kubernetes one, including a plain ConfigurationFactory,
        // yields the ECS model.
        if (factory instanceof EdasK8sConfigurationFactory) {
            deployModel = new DeployK8sModel();
        } else {
            deployModel = new DeployEdasModel();
        }
    }

    @Override
    protected BaseDeployModel getDeployModel() {
        return deployModel;
    }

    @Override
    @NotNull
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        SettingsEditor settingsEditor;
        if(getFactory() instanceof EdasK8sConfigurationFactory){
            settingsEditor =  new EdasK8sSettingEditor(this);
        }else{
            settingsEditor = new EdasSettingsEditor(this);
        }
        return settingsEditor;
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment) throws ExecutionException {
        return new EdasRunProfileState(executionEnvironment, this);
    }

    @Override
    public void checkConfiguration() throws RuntimeConfigurationException {

    }

    @Override
    public String getKind() {
        // Must match the model chosen in the constructor: EdasRunProfileState casts
        // getDeployModel() to DeployK8sModel for "K8S" and to DeployEdasModel for "ECS".
        if(getFactory() instanceof EdasK8sConfigurationFactory){
            return "K8S";
        }else{
            return "ECS";
        }
    }
}
