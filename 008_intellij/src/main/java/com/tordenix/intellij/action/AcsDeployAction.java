/*
 * Runs the named "Deploy to ACK" run configuration after checking settings in order: an account,
 * then a valid Docker model, then a non-blank region id. Each failure opens the relevant settings
 * page and ends the action. With a project present, it finds or creates the configuration and
 * opens it in the run dialog. On confirmation it registers, selects and executes that
 * configuration with the default run executor.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.DockerServerConfigurable;
import com.tordenix.intellij.config.RegionStore;
import com.tordenix.intellij.runner.acs.AcsConfigurationFactory;
import com.tordenix.intellij.runner.acs.AcsConfigurationType;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.DockerUtils;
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

public class AcsDeployAction extends BaseAction {

    /**
     * The dialog is opened from a later event-queue task with default modality, so actionPerformed
     * has finished by the time it shows.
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
        // Only the first failing check is acted on; later checks are skipped after the return.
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
        // A missing or blank region id sends the user to account settings as well.
        if (StringUtils.isBlank(regionId)) {
            this.openSetting(AccountConfigurable.class);
            return;
        }
        Project project = e.getProject();
        // A null project ends the action silently, after all settings checks have passed.
        if (project == null) {
            return;
        }
        AcsConfigurationType configurationType =
                ConfigurationTypeUtil.findConfigurationType(AcsConfigurationType.class);
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = new AcsConfigurationFactory(configurationType);

        // The name is the lookup key, so edits the user made to an earlier configuration with this
        // name are kept and shown again.
        RunnerAndConfigurationSettings settings = manager.findConfigurationByName("Deploy to ACK");
        if (settings == null) {
            settings = manager.createConfiguration("Deploy to ACK", factory);
        }
        // Only a confirmed dialog leads to registering and running; cancelling leaves the run
        // manager unchanged by this step.
        if (RunDialog.editConfiguration(
                project,
                settings,
                "Deploy to ACK",
                DefaultRunExecutor.getRunExecutorInstance()
        )) {
            // A copy of the current before-run tasks goes in with the unshared registration so the
            // configuration keeps them.
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
