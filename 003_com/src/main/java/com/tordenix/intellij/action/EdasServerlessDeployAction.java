/*
 * Deploys the project to the serverless platform through a single run configuration.
 * actionPerformed requires a current account with a non-blank key and secret, opening the account
 * settings otherwise, and then queues runConfiguration on the event thread. runConfiguration
 * reuses or creates the configuration with the fixed name. A new one gets Maven and Gradle build
 * steps when the project uses those tools. After the user confirms the edit dialog, it stores,
 * selects and runs the configuration with the default executor.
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
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class EdasServerlessDeployAction extends BaseAction{

    /**
     * Assigned by each actionPerformed before runConfiguration is queued, and read there for the
     * factory; null until the action first fires.
     */
    private EdasServerlessConfiguration serverlessConfiguration;

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        this.serverlessConfiguration = EdasServerlessConfiguration.getInstance();
        // 判断AK是否存在
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        // The account check comes before the project null check, so the settings dialog can open
        // even when the project is null.
        if (null == accountModel ||
                StringUtils.isBlank(accountModel.getSecret()) ||
                StringUtils.isBlank(accountModel.getAk())) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AccountConfigurable.class);
            return;
        }
        if (project == null) {
            return;
        }
        // Queued with invokeLater, so the configuration dialog and run happen after
        // actionPerformed returns.
        ApplicationManager.getApplication().invokeLater(() -> this.runConfiguration(project));
    }

    /**
     * 点击部署菜单后处理逻辑
     * @param project
     */
    private void runConfiguration(Project project){
        RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory configurationFactory;
        String title = "Deploy to SAE";
        String configureationName = "SAE on\u00a0Alibaba Cloud";
        configurationFactory = this.serverlessConfiguration.getEdasConfigurationFactory();
        RunnerAndConfigurationSettings configuration = runManagerEx.findConfigurationByName(configureationName);
        if (null == configuration) {
            configuration = runManagerEx.createConfiguration(configureationName,configurationFactory);
            // The Maven and Gradle checks run independently, so a project detected as both gets
            // both build steps; neither is added when an existing configuration is reused.
            if(MavenProjectUtils.isMavenProject(configuration.getConfiguration().getProject())){
                MavenProjectUtils.addMavenPackageBeforeRunTask(configuration.getConfiguration());
            }
            if (GradleProjectUtils.isGradleProject(configuration.getConfiguration().getProject())){
                GradleProjectUtils.addGradleBeforeRunTask(configuration.getConfiguration());
            }
        }

        //弹出配置页面，有存根配置则显示存根配置
        if (RunDialog.editConfiguration(project,configuration, title,
                DefaultRunExecutor.getRunExecutorInstance())) {

            // 更新Config
            List<BeforeRunTask> beforeRunTasks = new ArrayList<>(runManagerEx.getBeforeRunTasks(configuration.getConfiguration()));
            // After confirmation, the before-run task list is copied and written back, and the
            // configuration is added to the run manager before it is selected and run.
            runManagerEx.setBeforeRunTasks(configuration.getConfiguration(), beforeRunTasks, false);
            runManagerEx.addConfiguration(configuration, false, beforeRunTasks, false);
            runManagerEx.setSelectedConfiguration(configuration);
            ProgramRunnerUtil.executeConfiguration(project, configuration, DefaultRunExecutor.getRunExecutorInstance());
        }
    }


    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

}
