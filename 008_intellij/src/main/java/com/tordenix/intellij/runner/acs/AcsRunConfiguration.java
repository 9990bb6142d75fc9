/*
 * Holds the settings of one Alibaba Cloud deploy run configuration in a single deploy model and
 * builds its editor and run state from that model. The editor's tabs all share the model. Which
 * factory created the configuration decides whether a cluster tab is shown and whether the model
 * is flagged to push the image only. On each run, the model is handed to a profile state that
 * performs the deployment.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AcsRunConfiguration extends AlibabaCloudRunConfigurationBase {

    @Nullable
    private final ConfigurationFactory factory;
    /**
     * Created once per configuration and shared with every editor tab, so edits land directly in
     * the object the run state later reads.
     */
    private AcsDeployModel model;

    protected AcsRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory, String name) {
        // The base type is always ACS, whichever of the two factories created this instance.
        super(project, factory, name, RunConfigurationType.ACS);
        this.factory = factory;
        this.model = new AcsDeployModel();
    }

    @Override
    protected AcsDeployModel getDeployModel() {
        return this.model;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        AcrTab commonSettingPanel = new AcrTab(this.model);
        // The advanced tab is given the common tab's selected-repository property, so it tracks
        // the repository chosen there instead of keeping its own.
        AcrAdvancedTab advancedSettingPanel = new AcrAdvancedTab(commonSettingPanel.getSelectedRepoProp());
        // ACR-only configurations push the image without deploying to a cluster
        if (this.factory instanceof AcrConfigurationFactory) {
            List<AcrAcsEditorTab> tabs = Arrays.asList(commonSettingPanel, advancedSettingPanel);
            return new AbstractAcrAcsEditor(tabs) {
                @Override
                protected void applyEditorTo(@NotNull AcsRunConfiguration acsRunConfiguration) throws ConfigurationException {
                    super.applyEditorTo(acsRunConfiguration);
                    // Set after the shared apply step so this flag wins over anything that step
                    // wrote.
                    acsRunConfiguration.getDeployModel().setOnlyDeployImage(true);
                }
            };
        }
        // This path is taken for the ACS factory and for a null or any other factory, adding the
        // cluster tab between the two image tabs.
        AcsTab clusterPanel = new AcsTab(this.model);
        List<AcrAcsEditorTab> tabs = Arrays.asList(commonSettingPanel, clusterPanel, advancedSettingPanel);
        return new AbstractAcrAcsEditor(tabs) {
            @Override
            protected void applyEditorTo(@NotNull AcsRunConfiguration acsRunConfiguration) throws ConfigurationException {
                super.applyEditorTo(acsRunConfiguration);
                // Cleared explicitly so a model once flagged image-only deploys to the cluster
                // again.
                acsRunConfiguration.getDeployModel().setOnlyDeployImage(false);
            }
        };
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment executionEnvironment) {
        // A new state is built per execution, and it reads the live model, not a snapshot.
        return new AcsRunProfileState(executionEnvironment, this.getProject(), this);
    }
}
