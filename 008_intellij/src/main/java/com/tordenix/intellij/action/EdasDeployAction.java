/*
 * Deploys through one of two run configurations, picked by comparing the action's template text.
 * actionPerformed requires a current account with a non-blank key and secret, and otherwise opens
 * account settings. When those are present and there is a project, it queues runConfiguration on
 * the event queue. That method chooses a factory, name and title, and reuses or creates the named
 * configuration. For a newly created configuration in a Maven project, it adds a Maven package
 * step. On dialog confirmation it writes back the before-run tasks, registers, selects and
 * executes the configuration.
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
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

public class EdasDeployAction extends BaseAction {
    /**
     * Set on each actionPerformed before runConfiguration is queued; the queued call reads its
     * factories.
     */
    private EdasConfiguration edasConfiguration;
    /**
     * Holds the configuration name chosen by the latest runConfiguration call, which also serves
     * as the lookup key.
     */
    private String configureationName;

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        edasConfiguration = EdasConfiguration.getInstance();
        AccountStore accountStore = ServiceManager.getService(AccountStore.class);
        AccountModel accountModel = accountStore.getModel().getCurrentAccount();
        // A null account or a blank key or secret opens settings; the project passed to the
        // settings call may still be null at this point.
        if (null == accountModel || StringUtils.isBlank(accountModel.getSecret()) || StringUtils.isBlank(accountModel.getAk())) {
            ShowSettingsUtil.getInstance().showSettingsDialog(project, AccountConfigurable.class);
        } else {
            if (project == null) {
                return;
            }
            // Deferred to a later event-queue task, so the run dialog opens after actionPerformed
            // returns.
            ApplicationManager.getApplication().invokeLater(() -> {
                runConfiguration(project);
            });
        }
    }

    private void runConfiguration(Project project) {
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);

        String title = "Deploy to EDAS";
        ConfigurationFactory factory;
        // Exact string equality: the text "EDAS for Kubernetes Application" selects the K8s
        // factory and the title "Deploy to EDAS Container Service K8s Cluster", and any other text
        // falls through to the ECS branch.
        if (getTemplatePresentation().getText().equals("EDAS for Kubernetes Application")) {
            factory = edasConfiguration.getEdasK8sConfigurationFactory();
            configureationName = "EDAS for Kubernetes Application";
            title = "Deploy to EDAS Container Service K8s Cluster";
        } else {
            factory = edasConfiguration.getEdasConfigurationFactory();
            configureationName = "EDAS for ECS Application";
            title = "Deploy to EDAS ECS Cluster";
        }

        RunnerAndConfigurationSettings settings = manager.findConfigurationByName(configureationName);
        if (settings == null) {
            settings = manager.createConfiguration(configureationName, factory);
            // The Maven package step is added only when the configuration is first created, so a
            // reused configuration keeps whatever before-run tasks it already has.
            if (MavenProjectUtils.isMavenProject(settings.getConfiguration().getProject())) {
                MavenProjectUtils.addMavenPackageBeforeRunTask(settings.getConfiguration());
            }
        }

        if (RunDialog.editConfiguration(
                project,
                settings,
                title,
                DefaultRunExecutor.getRunExecutorInstance()
        )) {
            // The copied task list is first set on the configuration and then passed in again when
            // registering it unshared.
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.setBeforeRunTasks(settings.getConfiguration(), tasks, false);
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(project, settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
