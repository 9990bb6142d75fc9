/*
 * Runs a fixed, named deployment run configuration after checking settings in a set order: an
 * account, then a valid Docker model, then a non-blank region id. Each failed check opens the
 * matching settings page and stops. Once a project is present, the action records a stat event and
 * reuses or creates the "Deploy to ACR" configuration. It shows that configuration in the run
 * dialog, and only if the user confirms does it register, select and execute it with the default
 * run executor.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.DockerServerConfigurable;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.runner.acs.AcrConfigurationFactory;
import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class AcrDeployAction extends BaseAction {

    /**
     * Queues the settings dialog on the application event queue with default modality, so the
     * action handler returns before the dialog opens; no project is passed to the dialog.
     */
    private void openSetting(Class settingClass) {
        ApplicationManager.getApplication().invokeLater(() ->
            ShowSettingsUtil.getInstance()
                .showSettingsDialog(null, settingClass)
            , ModalityState.defaultModalityState()
        );
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        // Checks stop at the first failure, so a user with neither an account nor Docker settings
        // is sent to account settings first.
        if (!AccountUtils.hasAccount()) {
            this.openSetting(AccountConfigurable.class);
            return;
        }
        if (!DockerUtils.isValidDockerModel()) {
            this.openSetting(DockerServerConfigurable.class);
            return;
        }
        RegionStore regionStore = ServiceManager.getService(RegionStore.class);
        RegionModel regionModel = regionStore.getModel();
        String regionId = regionModel.getRegionId();
        // A blank region id also leads to the account settings page rather than a page of its own.
        if (StringUtils.isBlank(regionId)) {
            this.openSetting(AccountConfigurable.class);
            return;
        }
        Project project = e.getProject();
        // The project is checked only after the settings checks, so missing settings are still
        // reported when the event carries no project.
        if (project == null) {
            return;
        }
        // Recorded before the dialog opens, so it counts every attempt that passes the checks,
        // whether or not the user later confirms.
        PluginUtils.stat(EventTypeEnum.Deploy_ACR);
        AcsConfigurationType configurationType =
                ConfigurationTypeUtil.findConfigurationType(AcsConfigurationType.class);
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = new AcrConfigurationFactory(configurationType);

        // Looking up by name reuses an existing configuration and its saved fields; a new one is
        // created only when no configuration has this exact name.
        RunnerAndConfigurationSettings settings = manager.findConfigurationByName("Deploy to ACR");
        if (settings == null) {
            settings = manager.createConfiguration("Deploy to ACR", factory);
        }
        // Returns true only when the user confirms the dialog; on cancel nothing is registered or
        // run.
        if (RunDialog.editConfiguration(
                project,
                settings,
                "Deploy to ACR",
                DefaultRunExecutor.getRunExecutorInstance()
        )) {
            // The before-run tasks are copied into a new list, which is handed back when the
            // settings are registered, unshared, with the run manager.
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
