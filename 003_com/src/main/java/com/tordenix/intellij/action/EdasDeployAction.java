/*
 * Deploys the project to EDAS through one of three run configuration variants, chosen by the text
 * of the action's template presentation. actionPerformed checks that the current account has a
 * non-blank key and secret, and opens the account settings if it does not. It then queues
 * runConfiguration on the event thread. runConfiguration maps the presentation text to a factory,
 * a configuration name and a dialog title, then reuses or creates the named configuration. When
 * the user confirms the dialog, it stores, selects and runs that configuration. Both fields are
 * written per call, and runConfiguration reads the factory holder that actionPerformed set.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.edas.EdasConfiguration;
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

public class EdasDeployAction extends BaseAction{

    /**
     * Assigned at the start of each actionPerformed and read later by runConfiguration; it is null
     * until the action first fires.
     */
    private EdasConfiguration edasConfiguration;
    /**
     * Name of the configuration picked by the latest runConfiguration call; overwritten on every
     * call.
     */
    private String configureationName;

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        this.edasConfiguration = EdasConfiguration.getInstance();
        // 判断AK是否存在
        AccountModel accountModel = ServiceManager.getService(AccountStore.class).getModel().getCurrentAccount();
        // The account check runs before the project null check, so the settings dialog can still
        // open when the project is null.
        if (null == accountModel ||
                StringUtils.isBlank(accountModel.getSecret()) ||
                StringUtils.isBlank(accountModel.getAk())) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AccountConfigurable.class);
            return;
        }
        if (project == null) {
            return;
        }
        // Queued with invokeLater, so the dialogs and run manager calls in runConfiguration happen
        // after this method returns.
        ApplicationManager.getApplication().invokeLater(() -> this.runConfiguration(project));
    }

    /**
     * 点击部署菜单后处理逻辑
     * @param project
     */
    private void runConfiguration(Project project){
        RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(project);
        String title = "Deploy to EDAS";
        ConfigurationFactory configurationFactory;
        // The presentation text selects the variant. For example, "EDAS for CNKIT Deploy" yields
        // the fast deploy factory, that same name and the "Fast Deploy to EDAS Application" title.
        // Any text other than the two matched strings falls through to the ECS variant.
        if (this.getTemplatePresentation().getText().equals("EDAS for Kubernetes Application")){
            configurationFactory = this.edasConfiguration.getEdasK8sConfigurationFactory();
            configureationName = "EDAS for Kubernetes Application";
            title = "Deploy to EDAS Container Service K8s Cluster";
        }else if (this.getTemplatePresentation().getText().equals("EDAS for CNKIT Deploy")){
            configurationFactory = this.edasConfiguration.getEdasFastDeployConfigurationFactory();
            configureationName = "EDAS for CNKIT Deploy";
            title = "Fast Deploy to EDAS Application";
        }else{
            configurationFactory = this.edasConfiguration.getEdasConfigurationFactory();
            configureationName = "EDAS for ECS Application";
            title = "Deploy to EDAS ECS Cluster";
        }
        RunnerAndConfigurationSettings configuration = runManagerEx.findConfigurationByName(this.configureationName);
        if (null == configuration) {
            configuration = runManagerEx.createConfiguration(this.configureationName,configurationFactory);
            // The Maven package step is added only when the configuration is newly created, so a
            // reused configuration keeps whatever before-run tasks the user left on it.
            if(MavenProjectUtils.isMavenProject(configuration.getConfiguration().getProject())){
                MavenProjectUtils.addMavenPackageBeforeRunTask(configuration.getConfiguration());
            }
        }

        //弹出配置页面，有存根配置则显示存根配置
        if (RunDialog.editConfiguration(project,configuration, title,
                DefaultRunExecutor.getRunExecutorInstance())) {

            // 更新Config
            List<BeforeRunTask> beforeRunTasks = new ArrayList<>(runManagerEx.getBeforeRunTasks(configuration.getConfiguration()));
            // After the dialog is confirmed, the current before-run task list is copied and
            // written back, and the configuration is added to the run manager under its name
            // before it is selected.
            runManagerEx.setBeforeRunTasks(configuration.getConfiguration(), beforeRunTasks, false);
            runManagerEx.addConfiguration(configuration, false, beforeRunTasks, false);
            runManagerEx.setSelectedConfiguration(configuration);
            // Runs through the default Run executor for the given project.
            ProgramRunnerUtil.executeConfiguration(project, configuration, DefaultRunExecutor.getRunExecutorInstance());
        }
    }


    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }

}
