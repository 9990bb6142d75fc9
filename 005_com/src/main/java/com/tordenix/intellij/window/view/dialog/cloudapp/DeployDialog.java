/*
 * Shows a dialog for picking a release pack version of a cloud app and deploying it to one
 * environment. The constructor builds the form, then starts a background load of the release
 * packs. The load fills the combo box on the UI thread and preselects the environment's current
 * deploy version. Pressing Deploy checks the remote status in a SwingWorker and starts the deploy
 * if that status allows it. A background task then polls the status every three seconds until it
 * leaves DEPLOYING and reports the outcome in message dialogs. The dialog closes as soon as the
 * worker starts, so all results appear after it is gone.
 */
package com.tordenix.intellij.window.view.dialog.cloudapp;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvStatus;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListReleasePacksResponse;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

public class DeployDialog extends DialogWrapper {

    private static Logger logger = LogManager.getLogger(DeployDialog.class);

    private JPanel container;
    private JComboBox versionComboBox;
    private JLabel tips;

    /**
     * Set once in the constructor and read later by the background workers of both the refresh and
     * the deploy.
     */
    private CloudAppService cloudAppService;
    private Environment env;
    private CloudApp cloudApp;

    public DeployDialog(@Nullable Project project, CloudAppService service, Environment env, CloudApp cloudApp) {
        super(project);
        // Must run first: the refresh callback writes to versionComboBox, and init() asks
        // createCenterPanel for container, so both must exist by then.
        $$$setupUI$$$();
        setOKButtonText("Deploy");
        setCancelButtonText("cancel");
        setTitle("Deploy");
        cloudAppService = service;
        this.env = env;
        this.cloudApp = cloudApp;
        // The refresh is asynchronous, so the dialog can open with an empty combo box that fills
        // in a moment later.
        refreshVersionComboBox();
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return container;
    }

    private void createUIComponents() {
        // The combo box labels each release pack by its version number.
        versionComboBox = (new CustomComboBox<>(ListReleasePacksResponse.ReleasePack::getVersionNo, 150));
        // A placeholder pack labelled "<None>" is handed to the combo box as its default element.
        ListReleasePacksResponse.ReleasePack defaultReleasePack = new ListReleasePacksResponse.ReleasePack();
        defaultReleasePack.setVersionNo("<None>");
        ((CustomComboBox) versionComboBox).setDefaultElement(defaultReleasePack);
    }

    public void refreshVersionComboBox() {
        new SwingWorker<Void, Void>(){
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    String appId = cloudApp.getAppId();
                    String envType = env.getType().name();
                    String currentVersion = env.getDeployVersion();
                    // The remote call runs on the worker thread so the dialog does not freeze
                    // while packs load.
                    List<ListReleasePacksResponse.ReleasePack> result = cloudAppService.getAllListReleasePacks(appId, envType);
                    // Swing components may only be changed on the event dispatch thread, so the
                    // refill is queued there with the fetched list captured.
                    ExecutionUtils.invokeLater(() -> {
                        versionComboBox.removeAllItems();
                        result.forEach(versionComboBox::addItem);
                        // With a blank current version nothing is selected explicitly, and the
                        // combo box keeps whatever selection adding the items left.
                        if (StringUtils.isNotBlank(currentVersion)) {
                            // Matching is by exact version string. With current version "1.2" and
                            // packs "1.0", "1.2", the second pack is selected, and if no pack
                            // matches, the first one is selected instead.
                            List<ListReleasePacksResponse.ReleasePack> collect = result.stream().filter(releasePack -> releasePack.getVersionNo().equals(currentVersion)).collect(Collectors.toList());
                            if (collect.size() > 0) {
                                versionComboBox.setSelectedItem(collect.get(0));
                            } else {
                                versionComboBox.setSelectedIndex(0);
                            }
                        }
                    });
                } catch (ConnectTimeoutException e) {
                    ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                } catch (ClientException e) {
                    // A client error is only logged, so the combo box keeps its previous contents.
                    logger.error(e);
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void doOKAction() {
        // The usage event is recorded on every press, even when no version is selected.
        PluginUtils.stat(EventTypeEnum.Deploy_to_MiniP);
        // These values are read on the event dispatch thread before the worker starts, so the
        // background code never touches Swing state.
        String appId = cloudApp.getAppId();
        String envType = env.getType().name();
        ListReleasePacksResponse.ReleasePack selectedItem = (ListReleasePacksResponse.ReleasePack) versionComboBox.getSelectedItem();
        if (selectedItem != null) {
            String versionNo = selectedItem.getVersionNo();
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    try {
                        // A fresh status is fetched at press time, so a deploy starts only if
                        // checkCanDeployStatus accepts the server's current status.
                        String appStatus = cloudAppService.getCloudAppStatus(appId, envType);
                        logger.info(String.format("current cloud app status :%s", appStatus));
                        if (EnvStatus.checkCanDeployStatus(appStatus)) {
                            logger.info("current cloud app deploy begin...");
                            // A false return means the deploy request was refused, and an error
                            // dialog is shown without any polling.
                            if (cloudAppService.deployCloudApp(appId, envType, versionNo)) {
                                String message = "Successfully deployed application,please wait.";
                                String title = "Info";
                                ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(message, title));
                                String indicatorText = "cloud app deploying...";
                                ExecutionUtils.runInBackground(null, "", false, false, indicatorText, () -> {
                                    try {
                                        String realTimeStatus;
                                        // The loop sleeps 3000 ms between checks while the status
                                        // equals DEPLOYING (case ignored) and runs until the
                                        // server reports any other status.
                                        while (true) {
                                            realTimeStatus = cloudAppService.getCloudAppStatus(appId, envType);
                                            logger.info(String.format("current cloud app status :%s", realTimeStatus));
                                            if (EnvStatus.DEPLOYING.name().equalsIgnoreCase(realTimeStatus)) {
                                                Thread.sleep(3000);
                                            } else {
                                                break;
                                            }
                                        }
                                        // Any final status other than RUNNING counts as a failure,
                                        // including statuses that are not errors.
                                        if (EnvStatus.RUNNING.name().equalsIgnoreCase(realTimeStatus)) {
                                            String successMessage = "Congratulations! Successful deployment.";
                                            String successTitle = "Info";
                                            ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(successMessage, successTitle));
                                        } else {
                                            String errorMessage = "Deploy error,please try again later.";
                                            String errorTitle = "Error";
                                            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(errorMessage, errorTitle));
                                        }
                                    } catch (InterruptedException e) {
                                        // An interrupted poll is only logged, so the user gets
                                        // neither the success dialog nor the error dialog.
                                        logger.error(e);
                                    } catch (ClientException e) {
                                        logger.error(e);
                                    } catch (ConnectTimeoutException e) {
                                        ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                                    }
                                });
                            } else {
                                String message = "Deploy error,please contact developer.";
                                String title = "Error";
                                ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, title));
                            }
                            // Logged as soon as the deploy request returns, while the polling task
                            // may still be running.
                            logger.info("current cloud app deploy end...");
                        } else if (EnvStatus.DEPLOYING.name().equalsIgnoreCase(appStatus)) {
                            String message = "The application is being deployed,please wait.";
                            String title = "Warn";
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));
                        } else {
                            String message = "Current application status can not deploy.";
                            String title = "Warn";
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));
                        }
                    } catch (ClientException e) {
                        logger.error(e);
                    } catch (ConnectTimeoutException e) {
                        ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                    }
                    return null;
                }
            }.execute();
        } else {
            // With no selection nothing is sent, but the dialog still closes below.
            logger.error("version comboBox can not be empty");
        }
        // Closes the dialog on every path, while any started worker or polling task keeps running
        // on its own.
        super.doOKAction();
    }


    private void $$$setupUI$$$() {
        // Creates the combo box first so it exists before it is placed in row 1 below.
        createUIComponents();
        container = new JPanel();
        // Three rows in one column with 10 px margins: the label in row 0, the combo box in row 1
        // and a spacer in row 2.
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1));
        tips = new JLabel();
        tips.setText("Select a version to deploy");
        // A preferred width of 400 sets the panel's width, since the other rows use no size hint.
        container.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(400, -1), null, 0, false));
        final Spacer spacer1 = new Spacer();
        // The vertical spacer takes up any extra height, so the label and combo box stay pinned to
        // the top.
        container.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null, 0, false));
        container.add(versionComboBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same panel that createCenterPanel hands to the dialog.
        return container;
    }
}
