/*
 * Deploys to a host through a run configuration named "Deploy to Host". If no host records of the
 * HOST machine type exist, it only brings the host tab forward. Otherwise it finds or creates that
 * configuration and lets the user edit it in a run dialog. Once the user confirms, it registers,
 * selects and runs the configuration with the default run executor.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.model.MachineType;
import com.tordenix.intellij.runner.host.HostConfigurationFactory;
import com.tordenix.intellij.runner.host.HostConfigurationType;
import com.tordenix.intellij.service.PersistService;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.UiUtils;
import com.tordenix.intellij.window.view.tab.HostContent;
import com.intellij.execution.BeforeRunTask;
import com.intellij.execution.ProgramRunnerUtil;
import com.intellij.execution.RunManagerEx;
import com.intellij.execution.RunnerAndConfigurationSettings;
import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.execution.configurations.ConfigurationTypeUtil;
import com.intellij.execution.executors.DefaultRunExecutor;
import com.intellij.execution.impl.RunDialog;
import com.intellij.openapi.actionSystem.ActionUpdateThread;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;

import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HostDeployAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(HostDeployAction.class);

    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        try {
            // Counts stored hosts of the HOST machine type. Any failure is logged and rethrown
            // unchecked, so the action stops before any configuration is touched.
            int hostCount = ServiceManager.getService( PersistService.class).getHostService().count(MachineType.HOST.id, 0, null);
            if (hostCount == 0) {
                // With zero hosts there is nothing to deploy to, so only the host tab is
                // activated, on the UI thread if needed, and no configuration is created.
                ExecutionUtils.invokeLaterIfNeeded(() -> UiUtils.activateContent(HostContent.class, e.getProject()));
                return;
            }
        } catch (Exception exception) {
            logger.error(exception);
            throw new RuntimeException(exception);
        }

        HostConfigurationType configurationType = ConfigurationTypeUtil.findConfigurationType(HostConfigurationType.class);
        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = new HostConfigurationFactory(configurationType);
        // Looking the configuration up by its fixed name reuses earlier edits; the factory is only
        // used when no configuration of that name exists yet.
        RunnerAndConfigurationSettings settings = manager.findConfigurationByName("Deploy to Host");
        if (settings == null) {
            settings = manager.createConfiguration("Deploy to Host", factory);
        }
        // Everything below runs only if the dialog is confirmed; cancelling leaves a newly created
        // configuration unregistered with the run manager.
        if (RunDialog.editConfiguration(project, settings, "Deploy to Host", DefaultRunExecutor.getRunExecutorInstance())) {
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks((settings.getConfiguration())));
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
