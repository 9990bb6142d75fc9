/*
 * Lists workspaces for the default account and, when at least one exists, runs a named run
 * configuration through the run dialog. The action first requires an account and then a project.
 * It builds a CloudAppService from the account's key and secret and asks it for workspaces. An
 * empty result shows a creation tip instead of any dialog. A non-empty result reuses or creates
 * the configuration, opens it for editing, and on confirmation selects and executes it. A
 * ClientException from the listing is logged and its stack trace is shown to the user.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationFactory;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationType;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.CustomTipsDialogUtils;
import com.tordenix.intellij.util.ExceptionUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListWorkspacesResponse;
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
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class CloudAppDeployAction extends BaseAction {
    private static Logger logger = LogManager.getLogger(CloudAppDeployAction.class);

    /**
     * One name serves as both lookup key and dialog title, so an existing configuration with this
     * exact name is reused.
     */
    private static final String DEPLOY_TO_CLOUD_APP = "Deploy to Mini Program";

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Without an account, account settings are queued on the event queue and the action
        // returns before the project is even checked.
        if (!AccountUtils.hasAccount()) {
            ApplicationManager.getApplication().invokeLater(() ->
                            ShowSettingsUtil.getInstance()
                                    .showSettingsDialog(null, AccountConfigurable.class)
                    , ModalityState.defaultModalityState()
            );
            return;
        }
        Project project = e.getProject();
        if (project == null) {
            return;
        }

        AccountModel account = AccountUtils.getDefaultAccount();
        // The key and secret come from the default account, and the workspace listing runs on the
        // thread that called actionPerformed, before any dialog appears.
        CloudAppService appService = new CloudAppService(account.getAk(), account.getSecret());
        try {
            List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
            // CollectionUtils.isEmpty is true for both null and an empty list, so either result
            // shows the tip and opens no run dialog.
            if (CollectionUtils.isEmpty(listWorkSpace)) {
                CustomTipsDialogUtils.miniProgramCreateTips();
            } else {
                CloudAppConfigurationType configurationType =
                        ConfigurationTypeUtil.findConfigurationType(CloudAppConfigurationType.class);

                RunManagerEx manager = RunManagerEx.getInstanceEx(project);
                ConfigurationFactory factory = new CloudAppConfigurationFactory(configurationType);
                // Created only when no configuration with this name exists yet; otherwise the
                // earlier one and its saved fields are reused.
                RunnerAndConfigurationSettings settings = manager.findConfigurationByName(DEPLOY_TO_CLOUD_APP);
                if (settings == null) {
                    settings = manager.createConfiguration(DEPLOY_TO_CLOUD_APP, factory);
                }
                // Only a confirmed dialog selects and runs the configuration; cancelling leaves
                // nothing executed.
                if (RunDialog.editConfiguration(
                        project,
                        settings,
                        DEPLOY_TO_CLOUD_APP,
                        DefaultRunExecutor.getRunExecutorInstance()
                )) {
                    manager.setSelectedConfiguration(settings);
                    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
                }
            }
        } catch (ClientException ex) {
            // The failure is both logged and shown in full as stack text.
            logger.error("get workspace list failed", ex);
            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(ex));
        }
    }
}
