/*
 * Runs the named "Deploy to Host" run configuration, but only when at least one host record is
 * stored. With a project present, it asks PersistService's host service for a count. A count of
 * zero switches the UI to the HostContent tab instead. Any failure while counting is logged and
 * rethrown. Otherwise the action reuses or creates the configuration, edits it in the run dialog,
 * and on confirmation registers, selects and executes it with the default run executor.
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
            // The arguments to count are passed as they stand, and the result decides whether
            // deployment can continue.
            int hostCount = ServiceManager.getService(PersistService.class)
                .getHostService()
                .count(MachineType.HOST.id, 0, null);
            // With no hosts, the host tab is activated on the event thread so the user can add
            // one, and no run dialog opens.
            if (hostCount == 0) {
                ExecutionUtils.invokeLaterIfNeeded(() -> UiUtils.activateContent(HostContent.class, e.getProject()));

                return;
            }
        } catch (Exception ex) {
            // Any exception is logged and then rethrown wrapped in a RuntimeException, which ends
            // the action before a configuration is looked up.
            logger.error(ex);
            throw new RuntimeException(ex);
        }

        HostConfigurationType configurationType =
            ConfigurationTypeUtil.findConfigurationType(HostConfigurationType.class);

        RunManagerEx manager = RunManagerEx.getInstanceEx(project);
        ConfigurationFactory factory = new HostConfigurationFactory(configurationType);

        // Reusing by name keeps the user's earlier edits, and a configuration is created only when
        // none has this name.
        RunnerAndConfigurationSettings settings = manager.findConfigurationByName("Deploy to Host");
        if (settings == null) {
            settings = manager.createConfiguration("Deploy to Host", factory);
        }
        // The configuration is registered and run only when the dialog is confirmed.
        if (RunDialog.editConfiguration(
            project,
            settings,
            "Deploy to Host",
            DefaultRunExecutor.getRunExecutorInstance()
        )) {
            // The current before-run tasks are copied into a new list for the unshared
            // registration.
            List<BeforeRunTask> tasks = new ArrayList<>(manager.getBeforeRunTasks(settings.getConfiguration()));
            manager.addConfiguration(settings, false, tasks, false);
            manager.setSelectedConfiguration(settings);
            ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
        }
    }
}
