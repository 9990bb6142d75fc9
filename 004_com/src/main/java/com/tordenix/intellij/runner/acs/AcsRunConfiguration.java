/*
 * A run configuration holding one mutable deploy model, shared by its settings editor and its run
 * state. The factory it was created with picks the editor: the registry factory gets one tab and
 * forces image-only deploys, and any other factory gets both tabs and clears that flag. Running
 * produces an AcsRunProfileState that reads the same model.
 */
package com.tordenix.intellij.runner.acs;

import com.tordenix.intellij.model.acs.AcsDeployModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.AlibabaCloudRunConfigurationBase;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.intellij.execution.Executor;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.RunConfiguration;
import com.intellij.execution.configurations.RunProfileState;
import com.intellij.execution.runners.ExecutionEnvironment;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.project.Project;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AcsRunConfiguration extends AlibabaCloudRunConfigurationBase {
    /**
     * Kept only to choose the editor layout; a null factory falls through to the two-tab editor.
     */
    @Nullable
    private final ConfigurationFactory factory;

    /**
     * The same instance is handed to the editor tabs and to the run state, so edits applied there
     * are what the next run uses.
     */
    private AcsDeployModel model;

    protected AcsRunConfiguration(@NotNull Project project, @Nullable ConfigurationFactory factory,
                                  String name) {
        super(project, factory, name, RunConfigurationType.ACS);
        this.factory = factory;
        model = new AcsDeployModel();

    }

    @Override
    protected AcsDeployModel getDeployModel() {
        return model;
    }

    @NotNull
    @Override
    public SettingsEditor<? extends RunConfiguration> getConfigurationEditor() {
        // A missing default account only shows an error; the editor is still built and returned.
        AccountModel accountModel = AccountUtils.getDefaultAccount();
        String ak = "";
        String sk = "";
        if (accountModel != null) {
            ak = accountModel.getAk();
            sk = accountModel.getSecret();
        } else {
            ExceptionUtils.showErrorMessage("Please configure ak/sk first");
        }
        AcrTab acrTab = new AcrTab(model);

        // Both tabs share the one model, so the registry tab's fields are kept whichever layout is
        // used.
        if (factory instanceof AcrConfigurationFactory) {
            List<AcrAcsEditorTab> tabs = Collections.singletonList(acrTab);
            return new AbstractAcrAcsEditor(tabs) {
                @Override
                protected void applyEditorTo(@NotNull AcsRunConfiguration acsRunConfiguration) throws ConfigurationException {
                    super.applyEditorTo(acsRunConfiguration);
                    // Set after super so the factory's mode overrides whatever the tabs wrote to
                    // the model.
                    acsRunConfiguration.getDeployModel().setOnlyDeployImage(true);
                }
            };
        } else {
            AcsTab acsTab = new AcsTab(model);
            List<AcrAcsEditorTab> tabs = Arrays.asList(acrTab, acsTab);
            return new AbstractAcrAcsEditor(tabs) {
                @Override
                protected void applyEditorTo(@NotNull AcsRunConfiguration acsRunConfiguration) throws ConfigurationException {
                    super.applyEditorTo(acsRunConfiguration);
                    acsRunConfiguration.getDeployModel().setOnlyDeployImage(false);
                }
            };
        }
    }

    @Nullable
    @Override
    public RunProfileState getState(@NotNull Executor executor, @NotNull ExecutionEnvironment environment) {
        // A new state is created per run, reading the model as it stands at that moment.
        return new AcsRunProfileState(environment, getProject(), this);
    }
}
