/*
 * Deploys the project through a named run configuration for the serverless platform. The action
 * first checks that the current account has a non-blank secret and key; otherwise it opens the
 * account settings. With a project present, it schedules runConfiguration on the UI thread. That
 * method reuses or creates the configuration and adds Maven or Gradle build steps to a new one. If
 * the user confirms the edit dialog, it writes back the before-run tasks, registers, selects and
 * executes the configuration.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.serverless.EdasServerlessConfiguration;
import com.tordenix.intellij.util.GradleProjectUtils;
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
     * Assigned in actionPerformed and read later in runConfiguration, which runs in a separate
     * invokeLater call. The action instance carries this state between the two calls.
     */
    private EdasServerlessConfiguration serverlessConfiguration;

    @Override
    public void actionPerformed(AnActionEvent e) {
        // 获取Project
        Project project = e.getProject();

        // Must be set before scheduling runConfiguration, which reads the factory from this field.
        serverlessConfiguration = EdasServerlessConfiguration.getInstance();
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountModel accountModel = accountStore.getModel().getCurrentAccount();
        if (null != accountModel && !StringUtils.isBlank(accountModel.getSecret())
            && !StringUtils.isBlank(accountModel.getAk())) {
            // The account is checked before the project, so a missing account opens settings even
            // when the project is null.
            if (project == null) {
                return;
            }
            ApplicationManager.getApplication().invokeLater(() -> runConfiguration(project));
        } else {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AccountConfigurable.class);
        }
    }

    private void runConfiguration(Project project) {
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = serverlessConfiguration.getEdasConfigurationFactory();
        RunnerAndConfigurationSettings settings =
            manager.findConfigurationByName("SAE on\u00a0Alibaba Cloud");
        if (settings == null) {
            settings = manager.createConfiguration("SAE on\u00a0Alibaba Cloud", factory);

            // Build steps are added only to a newly created configuration, so a reused one keeps
            // its current task list. The Maven and Gradle checks are independent, so a project
            // detected as both gets both tasks.
            if (MavenProjectUtils.isMavenProject(settings.getConfiguration().getProject())) {
                // 增加maven打包任务
                MavenProjectUtils.addMavenPackageBeforeRunTask(settings.getConfiguration());
            }
            if (GradleProjectUtils.isGradleProject(settings.getConfiguration().getProject())) {
                // 增加gradle build
                GradleProjectUtils.addGradleBeforeRunTask(settings.getConfiguration());
            }
        }

        if (RunDialog.editConfiguration(project, settings, "Deploy to SAE", DefaultRunExecutor.getRunExecutorInstance())) {
            // 更新beforeRunTasks
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.setBeforeRunTasks(settings.getConfiguration(), tasks, false);

            // 增加动态的configuration
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
