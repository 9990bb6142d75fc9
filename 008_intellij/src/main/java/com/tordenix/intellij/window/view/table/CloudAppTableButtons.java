package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvStatus;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.intellij.core.RDataModel;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.util.AccountUtils;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.window.view.dialog.CloudAppPropertiesDialog;
import com.tordenix.intellij.window.view.dialog.cloudapp.DeployDialog;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.JBPopupMenu;
import com.intellij.openapi.ui.Messages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CloudAppTableButtons {

    private static Logger logger = LogManager.getLogger(CloudAppTableButtons.class);

    private JButton      deployButton;
    private JButton      restartButton;
    private JButton      moreButton;
    private JPanel       panel;


    public CloudAppTableButtons(CloudApp cloudApp, EnvType type) {
        $$$setupUI$$$();
        Environment instance = null;
        switch (type) {
            case TEST:
                instance = cloudApp.getTestEnv();
                break;
            case PROD:
                instance = cloudApp.getProdEnv();
                break;
                default: throw new IllegalArgumentException();
        }
        if (instance == null || instance.getStatus() == null) {
            deployButton.setEnabled(false);
            restartButton.setEnabled(false);
            moreButton.setEnabled(false);
        } else {
            // 部署
            Environment finalInstance = instance;
            deployButton.addActionListener((e) -> {
                PluginUtils.stat(RDataModel.RecordPoint.MiniP_View_Action);
                Project project = ProjectUtil.guessCurrentProject(panel);
                AccountModel account = AccountUtils.getDefaultAccount();
                CloudAppService cloudAppService = new CloudAppService(account.getAk(), account.getSecret());
                DeployDialog deployDialog = new DeployDialog(project, cloudAppService, finalInstance, cloudApp);
                deployDialog.show();
            });
            // 重启应用
            restartButton.addActionListener((e) -> {
                PluginUtils.stat(RDataModel.RecordPoint.MiniP_View_Action);
                AccountModel account = AccountUtils.getDefaultAccount();
                CloudAppService cloudAppService = new CloudAppService(account.getAk(), account.getSecret());
                String cloudAppId = cloudApp.getAppId();
                String envType = finalInstance.getType().toString();
                // 调用接口重启app
                String status;
                try {
                    status = cloudAppService.getCloudAppStatus(cloudAppId, envType);
                    logger.info(String.format("current cloud app status :%s", status));
                    if (EnvStatus.checkCanRestartStatus(status)) {
                        // 检测为可以重启状态
                        logger.info("current cloud app restart begin...");
                        if (cloudAppService.restartCloudApp(cloudAppId, envType)) {
                            ExecutionUtils.invokeLater(() -> Messages.showInfoMessage("Successfully restarted application,please wait.", "Info"));
                            ExecutionUtils.runInBackground(null, "", false, false, "cloud app restarting...", () -> {
                                String s;
                                try {
                                    // 轮询状态，直到不再处于重启中
                                    while (true) {
                                        s = cloudAppService.getCloudAppStatus(cloudAppId, envType);
                                        logger.info(String.format("current cloud app status :%s", s));
                                        if (!EnvStatus.RESTARTING.name().equalsIgnoreCase(s)) {
                                            break;
                                        }
                                        Thread.sleep(3000);
                                    }
                                    if (EnvStatus.RUNNING.name().equalsIgnoreCase(s)) {
                                        // 重启成功
                                        ExecutionUtils.invokeLater(() -> Messages.showInfoMessage("Congratulations! Successful deployment.", "Info"));
                                    } else {
                                        // 重启失败
                                        ExecutionUtils.invokeLater(() -> Messages.showErrorDialog("Deploy error,please try again later.", "Error"));
                                    }
                                } catch (InterruptedException interruptedException) {
                                    logger.error(interruptedException);
                                } catch (ClientException clientException) {
                                    logger.error(clientException);
                                }

                            });
                        } else {
                            // 重启失败
                            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog("Restart error,please contact developer.", "Error"));
                        }
                        logger.info("current cloud app restart end...");
                    } else {
                        if (EnvStatus.RESTARTING.name().equalsIgnoreCase(status)) {
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog("The application is being restarted,please wait.", "Warn"));
                        } else {
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog("Current application status can not restart.", "Warn"));
                        }
                    }
                } catch (ClientException clientException) {
                    logger.error(clientException);
                }
            });

            JBPopupMenu jbPopupMenu = new JBPopupMenu();
            moreButton.addActionListener((e) -> {
                jbPopupMenu.show(moreButton, 2, 25);
            });
            JMenuItem propertyItem = jbPopupMenu.add("Properties");
            propertyItem.addActionListener((e) -> {
                PluginUtils.stat(RDataModel.RecordPoint.MiniP_View_Action);
                CloudAppPropertiesDialog cloudAppPropertiesDialog = new CloudAppPropertiesDialog(cloudApp, type, ProjectUtil.guessCurrentProject(panel));
                cloudAppPropertiesDialog.show();
            });
            JMenuItem stopItem = jbPopupMenu.add("Stop");
            stopItem.addActionListener((e)->{
                PluginUtils.stat(RDataModel.RecordPoint.MiniP_View_Action);
                AccountModel account = AccountUtils.getDefaultAccount();
                CloudAppService cloudAppService = new CloudAppService(account.getAk(), account.getSecret());
                String cloudAppId = cloudApp.getAppId();
                String envType = finalInstance.getType().toString();
                // 调用接口停止app
                String status;
                try {
                    status = cloudAppService.getCloudAppStatus(cloudAppId, envType);
                    logger.info(String.format("current cloud app status :%s", status));
                    if (EnvStatus.checkCanStopStatus(status)) {
                        // 检测为可以停止服务状态
                        if (!cloudAppService.stopCloudApp(cloudAppId, envType)) {
                            // 停止服务失败
                            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog("Stop error,please contact developer.", "Error"));
                            return;
                        }
                        logger.info("current cloud app stop begin...");
                        ExecutionUtils.invokeLater(() -> Messages.showInfoMessage("Successfully stop application,please wait.", "Info"));
                        ExecutionUtils.runInBackground(null, "", false, false, "cloud app stop...", () -> {
                            String s;
                            try {
                                // 轮询状态，直到不再处于停止中
                                while (true) {
                                    s = cloudAppService.getCloudAppStatus(cloudAppId, envType);
                                    logger.info(String.format("current cloud app status :%s", s));
                                    if (!EnvStatus.STOPPING.name().equalsIgnoreCase(s)) {
                                        break;
                                    }
                                    Thread.sleep(3000);
                                }
                                if (EnvStatus.STOPPED.name().equalsIgnoreCase(s)) {
                                    // 停止成功
                                    ExecutionUtils.invokeLater(() -> Messages.showInfoMessage("Congratulations! Successful stop cloud app.", "Info"));
                                } else {
                                    // 停止失败
                                    ExecutionUtils.invokeLater(() -> Messages.showErrorDialog("Stop error,please try again later.", "Error"));
                                }
                            } catch (InterruptedException interruptedException) {
                                logger.error(interruptedException);
                            } catch (ClientException clientException) {
                                logger.error(clientException);
                            }
                        });
                        logger.info("current cloud app stop end...");
                    } else {
                        if (EnvStatus.STOPPING.name().equalsIgnoreCase(status)) {
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog("The application is being stop,please wait.", "Warn"));
                        } else {
                            ExecutionUtils.invokeLater(() -> Messages.showWarningDialog("Current application status can not stop.", "Warn"));
                        }
                    }
                } catch (ClientException clientException) {
                    logger.error(clientException);
                }
            });
        }
    }

    public JPanel getPanel() {
        return panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        deployButton = new JButton();
        Font deployButtonFont = this.$$$getFont$$$(null, -1, 12, deployButton.getFont());
        if (deployButtonFont != null) deployButton.setFont(deployButtonFont);
        deployButton.setPreferredSize(new Dimension(-1, 25));
        deployButton.setText("Deploy");
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(deployButton, gbc);
        restartButton = new JButton();
        Font restartButtonFont = this.$$$getFont$$$(null, -1, 12, restartButton.getFont());
        if (restartButtonFont != null) restartButton.setFont(restartButtonFont);
        restartButton.setPreferredSize(new Dimension(-1, 25));
        restartButton.setText("Restart");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(restartButton, gbc);
        moreButton = new JButton();
        Font moreButtonFont = this.$$$getFont$$$(null, -1, 12, moreButton.getFont());
        if (moreButtonFont != null) moreButton.setFont(moreButtonFont);
        moreButton.setPreferredSize(new Dimension(-1, 25));
        moreButton.setText("More  ▼");
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(moreButton, gbc);
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

    /**
     * @noinspection ALL
     */
    private Font $$$getFont$$$(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) return null;
        String resultName;
        if (fontName == null) {
            resultName = currentFont.getName();
        } else {
            Font testFont = new Font(fontName, Font.PLAIN, 10);
            if (testFont.canDisplay('a') && testFont.canDisplay('1')) {
                resultName = fontName;
            } else {
                resultName = currentFont.getName();
            }
        }
        return new Font(resultName, style >= 0 ? style : currentFont.getStyle(), size >= 0 ? size : currentFont.getSize());
    }

}
