package com.tordenix.intellij.window.view.dialog.cloudapp;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvStatus;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.ui.component.CustomComboBox;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.aliyuncs.exceptions.ClientException;
import com.aliyuncs.mpca.model.v20190615.ListReleasePacksResponse;
import com.aliyuncs.mpca.model.v20190615.ListReleasePacksResponse.ReleasePack;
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
    private CloudAppService cloudAppService;
    private Environment env;
    private CloudApp cloudApp;

    public DeployDialog(@Nullable Project project, CloudAppService service, Environment env,
        CloudApp cloudApp) {
        super(project);

        this.$$$setupUI$$$();

        this.setOKButtonText("Deploy");
        this.setCancelButtonText("cancel");
        this.setTitle("Deploy");
        this.cloudAppService = service;
        this.env = env;
        this.cloudApp = cloudApp;
        refreshVersionComboBox();

        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return container;
    }

    private void createUIComponents() {
        versionComboBox = new CustomComboBox<>(ReleasePack::getVersionNo, 150);

        ReleasePack defaultReleasePack = new ReleasePack();
        defaultReleasePack.setVersionNo("<None>");
        ((CustomComboBox)versionComboBox).setDefaultElement(defaultReleasePack);
    }

    public void refreshVersionComboBox() {
        new SwingWorker<Void, Void>() {
            @Override
            protected Void doInBackground() throws Exception {
                try {
                    String appId = cloudApp.getAppId();
                    String envType = env.getType().name();
                    String currentVersion = env.getDeployVersion();
                    List<ListReleasePacksResponse.ReleasePack> result = cloudAppService
                        .getAllListReleasePacks(appId, envType);
                    ExecutionUtils.invokeLater(() -> {
                        versionComboBox.removeAllItems();
                        result.forEach(versionComboBox::addItem);
                        if (StringUtils.isNotBlank(currentVersion)) {
                            List<ListReleasePacksResponse.ReleasePack> collect = result.stream().filter(
                                releasePack -> releasePack.getVersionNo().equals(currentVersion))
                                .collect(Collectors.toList());
                            if (collect.size() > 0) {
                                versionComboBox.setSelectedItem(collect.get(0));
                            } else {
                                versionComboBox.setSelectedIndex(0);
                            }
                        }
                    });
                } catch (ClientException e) {
                    logger.error(e);
                }
                return null;
            }
        }.execute();
    }

    @Override
    protected void doOKAction() {
        PluginUtils.stat(RDataModel.RecordPoint.Deploy_to_MiniP);
        String appId = cloudApp.getAppId();
        String envType = env.getType().name();
        ReleasePack selectedItem = (ReleasePack)versionComboBox.getSelectedItem();
        if (selectedItem != null) {
            String versionNo = selectedItem.getVersionNo();
            new SwingWorker<Void, Void>() {
                @Override
                protected Void doInBackground() throws Exception {
                    try {
                        String appStatus = cloudAppService.getCloudAppStatus(appId, envType);
                        logger.info(String.format("current cloud app status :%s", appStatus));
                        if (EnvStatus.checkCanDeployStatus(appStatus)) {
                            logger.info("current cloud app deploy begin...");
                            boolean deploy = cloudAppService
                                .deployCloudApp(appId, envType, versionNo);
                            if (deploy) {
                                //部署后显示
                                String message = "Successfully deployed application,please wait.";
                                String title = "Info";
                                ExecutionUtils
                                    .invokeLater(
                                        () -> Messages.showInfoMessage(message, title));
                                String indicatorText = "cloud app deploying...";
                                ExecutionUtils
                                    .runInBackground(null, "", false, false, indicatorText,
                                        () -> {
                                            String realTimeStatus = "";
                                            try {
                                                while (true) {
                                                    realTimeStatus = cloudAppService
                                                        .getCloudAppStatus(appId, envType);
                                                    logger.info(String
                                                        .format("current cloud app status :%s",
                                                            realTimeStatus));
                                                    if (!EnvStatus.DEPLOYING.name()
                                                        .equalsIgnoreCase(realTimeStatus)) {
                                                        break;
                                                    }
                                                    Thread.sleep(3000);
                                                }
                                                if (EnvStatus.RUNNING.name()
                                                    .equalsIgnoreCase(realTimeStatus)) {
                                                    String successMessage = "Congratulations! Successful deployment.";
                                                    String successTitle = "Info";
                                                    ExecutionUtils.invokeLater(() -> Messages
                                                        .showInfoMessage(successMessage,
                                                            successTitle));
                                                } else {
                                                    String errorMessage = "Deploy error,please try again later.";
                                                    String errorTitle = "Error";
                                                    ExecutionUtils.invokeLater(
                                                        () -> Messages.showErrorDialog(errorMessage,
                                                            errorTitle));
                                                }
                                            } catch (InterruptedException e) {
                                                logger.error(e);
                                            } catch (ClientException e) {
                                                logger.error(e);
                                            }
                                        });
                            } else {
                                String message = "Deploy error,please contact developer.";
                                String title = "Error";
                                ExecutionUtils
                                    .invokeLater(() -> Messages.showErrorDialog(message, title));
                            }
                            logger.info("current cloud app deploy end...");
                        } else {
                            if (EnvStatus.DEPLOYING.name().equalsIgnoreCase(appStatus)) {
                                String message = "The application is being deployed,please wait.";
                                String title = "Warn";
                                ExecutionUtils
                                    .invokeLater(() -> Messages.showWarningDialog(message, title));
                            } else {
                                String message = "Current application status can not deploy.";
                                String title = "Warn";
                                ExecutionUtils
                                    .invokeLater(() -> Messages.showWarningDialog(message, title));
                            }
                        }
                    } catch (ClientException e) {
                        logger.error(e);
                    }
                    return null;
                }
            }.execute();
        } else {
            logger.error("version comboBox can not be empty");
        }
        super.doOKAction();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        container = new JPanel();
        container.setLayout(new GridLayoutManager(3, 1, new Insets(10, 10, 10, 10), -1, -1, false, false));
        tips = new JLabel();
        tips.setText("Select a version to deploy");
        container.add(tips, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(400, -1), null));
        final Spacer spacer1 = new Spacer();
        container.add(spacer1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        container.add(versionComboBox, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, 2, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return container;
    }

}
