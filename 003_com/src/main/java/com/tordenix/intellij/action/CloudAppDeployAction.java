/*
 * Deploys the open project to a mini program workspace through an IDE run configuration. When the
 * action fires, it first checks that an account exists and opens the account settings dialog if
 * none does. Otherwise it uses the default account's key and secret to list that account's
 * workspaces. An empty list shows a tip dialog. A non-empty list finds or creates a run
 * configuration under one fixed name, lets the user edit it, and runs it with the default executor
 * once the user confirms. Client failures are logged and shown as an error message, while
 * connection timeouts open a timeout dialog.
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
import com.intellij.openapi.actionSystem.ActionUpdateThread;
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
     * Fixed run configuration name, also used as the dialog title, so repeated invocations find
     * and edit the same saved configuration instead of creating new ones.
     */
    private static final String DEPLOY_TO_CLOUD_APP = "Deploy to Mini Program";

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {

        if (!AccountUtils.hasAccount()) {
            // Without an account the settings dialog is queued through invokeLater and the action
            // returns, so no service call is made.
            ApplicationManager.getApplication().invokeLater(() ->
                ShowSettingsUtil.getInstance().showSettingsDialog(null, AccountConfigurable.class),
                ModalityState.defaultModalityState()
            );
            return;
        }

        Project project = event.getProject();
        // Without a project there is no run manager to hold the configuration, so the action does
        // nothing.
        if (project == null) {
            return;
        }

        AccountModel account = AccountUtils.getDefaultAccount();
        CloudAppService service = new CloudAppService(account.getAk(), account.getSecret());
        try {
            // Remote call that can throw ClientException or ConnectTimeoutException, both handled
            // below; a null or empty result counts as having no workspace.
            List<ListWorkspacesResponse.Workspace> workSpaceList = service.getListWorkSpace();
            if (CollectionUtils.isEmpty(workSpaceList)) {
                CustomTipsDialogUtils.miniProgramCreateTips();
            } else {
                CloudAppConfigurationType configurationType = ConfigurationTypeUtil.findConfigurationType(CloudAppConfigurationType.class);
                RunManagerEx runManagerEx = RunManagerEx.getInstanceEx(project);
                ConfigurationFactory configurationFactory = new CloudAppConfigurationFactory(configurationType);
                // Lookup by name comes first so settings saved on an earlier run are reused; a new
                // configuration is created from the factory only when none exists.
                RunnerAndConfigurationSettings configuration = runManagerEx.findConfigurationByName(DEPLOY_TO_CLOUD_APP);
                if (null == configuration) {
                    configuration = runManagerEx.createConfiguration(DEPLOY_TO_CLOUD_APP, configurationFactory);
                }

                // editConfiguration returns true only when the user confirms the dialog;
                // cancelling leaves the configuration neither selected nor run.
                if (RunDialog.editConfiguration(project, configuration, DEPLOY_TO_CLOUD_APP, DefaultRunExecutor.getRunExecutorInstance())) {
                    runManagerEx.setSelectedConfiguration(configuration);
                    ProgramRunnerUtil.executeConfiguration(configuration, DefaultRunExecutor.getRunExecutorInstance());
                }
            }
        } catch (ClientException e) {
            logger.error("get workspace list failed", e);
            // The full stack trace text is shown to the user in addition to being logged.
            ExceptionUtils.showErrorMessage(ExceptionUtils.getExceptionStack(e));
        } catch (ConnectTimeoutException connectTimeoutException) {
            // The timeout dialog is queued through invokeLater rather than shown inside the catch
            // block.
            ApplicationManager.getApplication().invokeLater(() ->

                new ConnectTimeoutDialog().show()
            );
        }
    }

    @Override
    public ActionUpdateThread getActionUpdateThread() {
        return ActionUpdateThread.BGT;
    }
}
