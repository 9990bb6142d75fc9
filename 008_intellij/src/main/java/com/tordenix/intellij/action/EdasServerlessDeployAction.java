/*
 * Deploys through a single named serverless run configuration. actionPerformed first requires a
 * current account with a non-blank key and secret, and opens account settings if that is missing.
 * Otherwise, when a project is present, it queues runConfiguration on the event queue. That method
 * reuses or creates the configuration from the serverless factory, and adds a Maven package step
 * when creating it for a Maven project. After the user confirms the run dialog, it writes back the
 * before-run tasks, registers, selects and executes the configuration.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.serverless.EdasServerlessConfiguration;
import com.tordenix.intellij.util.MavenProjectUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class EdasServerlessDeployAction extends BaseAction {

    /**
     * Assigned on each actionPerformed before runConfiguration is queued, which takes the factory
     * from it.
     */
    private EdasServerlessConfiguration serverlessConfiguration;

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        serverlessConfiguration = EdasServerlessConfiguration.getInstance();
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountModel accountModel = accountStore.getModel().getCurrentAccount();
        // Any missing piece of the account sends the user to settings, and no configuration is
        // touched.
        if (null == accountModel || StringUtils.isBlank(accountModel.getSecret()) || StringUtils.isBlank(accountModel.getAk())) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AccountConfigurable.class);
        } else {
            if (project == null) {
                return;
            }
            // The run dialog is opened from a later event-queue task rather than inside the action
            // handler.
            ApplicationManager.getApplication().invokeLater(() -> {
                runConfiguration(project);
            });
        }
    }

    private void runConfiguration(Project project) {

        String configureationName = "SAE on\u00A0Alibaba Cloud";
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = serverlessConfiguration.getEdasConfigurationFactory();
        RunnerAndConfigurationSettings settings = manager.findConfigurationByName(configureationName);
        if (settings == null) {
            settings = manager.createConfiguration(configureationName, factory);
            // Only new configurations get the Maven package step; reused ones keep their existing
            // before-run tasks.
            if (MavenProjectUtils.isMavenProject(settings.getConfiguration().getProject())) {
                MavenProjectUtils.addMavenPackageBeforeRunTask(settings.getConfiguration());
            }
        }

        String title = "Deploy to SAE";

        // Returns true only when the user confirms; cancelling skips registration and execution.
        if (RunDialog.editConfiguration(
                project,
                settings,
                title,
                DefaultRunExecutor.getRunExecutorInstance()
        )) {
            // The copy of the tasks is set on the configuration and also passed to the unshared
            // registration.
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.setBeforeRunTasks(settings.getConfiguration(), tasks, false);
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
