/*
 * Runs the deploy action for the mini program service. If no account is configured it opens the
 * account settings page on the UI thread and stops. Otherwise it lists workspaces with the default
 * account's key pair. An empty result shows a tips dialog instead of deploying. When workspaces
 * exist, it reuses or creates a run configuration under one fixed name, lets the user edit it, and
 * on confirmation selects and runs it with the default run executor. Client errors are logged and
 * shown with their stack text, and connect timeouts open a dialog later on the UI thread.
 */
package com.tordenix.intellij.action;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.intellij.config.AccountConfigurable;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationFactory;
import com.tordenix.intellij.runner.cloudapp.CloudAppConfigurationType;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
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

    /**
     * Only the client-error branch writes to this logger; timeouts are reported through a dialog
     * instead.
     */
    private static Logger logger = LogManager.getLogger(CloudAppDeployAction.class);

    /**
     * Serves both as the lookup key for an existing run configuration and as the edit dialog's
     * title. Changing it means configurations saved under the old name are no longer found, so a
     * new one is created.
     */
    private static final String DEPLOY_TO_CLOUD_APP = "Deploy to Mini Program";

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // The account check comes before the project check, so settings still open when there is
        // no project; the dialog is then given a null project.
        if (!AccountUtils.hasAccount()) {
            ApplicationManager.getApplication().invokeLater(
                () -> ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class),
                ModalityState.defaultModalityState()
            );
            return;
        }
        Project project = e.getProject();
        if (project == null) {
            return;
        }
        // Reading the default account relies on the hasAccount check above having passed.
        AccountModel account = AccountUtils.getDefaultAccount();
        CloudAppService appService = new CloudAppService(account.getAk(), account.getSecret());
        try {
            // This remote call runs on the thread that handles the action. A slow connection
            // surfaces as ConnectTimeoutException rather than hanging silently.
            List<ListWorkspacesResponse.Workspace> listWorkSpace = appService.getListWorkSpace();
            // Commons Collections treats a null list the same as an empty one, so both lead to the
            // create-tips dialog.
            if (CollectionUtils.isEmpty(listWorkSpace)) {
                CustomTipsDialogUtils.miniProgramCreateTips();
            } else {
                CloudAppConfigurationType configurationType = (CloudAppConfigurationType) ConfigurationTypeUtil
                    .findConfigurationType(CloudAppConfigurationType.class);
                RunManagerEx manager = RunManagerEx.getInstanceEx(project);
                // A new factory is built on every invocation, but it is only used when no
                // configuration with the fixed name exists yet.
                ConfigurationFactory factory = new CloudAppConfigurationFactory(configurationType);
                RunnerAndConfigurationSettings settings = manager.findConfigurationByName(DEPLOY_TO_CLOUD_APP);
                if (settings == null) {
                    settings = manager.createConfiguration(DEPLOY_TO_CLOUD_APP, factory);
                }

                // The configuration is selected and run only when the user confirms the dialog;
                // cancelling skips both steps.
                if (RunDialog.editConfiguration(project, settings, DEPLOY_TO_CLOUD_APP, DefaultRunExecutor.getRunExecutorInstance())) {
                    manager.setSelectedConfiguration(settings);
                    ProgramRunnerUtil.executeConfiguration(settings, DefaultRunExecutor.getRunExecutorInstance());
                }
            }
        } catch (ClientException ex) {
            logger.error("get workspace list failed", ex);
            // The user sees the full stack trace text, not just the exception message.
            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(ex));
        } catch (ConnectTimeoutException ex) {
            ApplicationManager.getApplication().invokeLater(
                () -> new ConnectTimeoutDialog().show()
            );
        }
    }
}
