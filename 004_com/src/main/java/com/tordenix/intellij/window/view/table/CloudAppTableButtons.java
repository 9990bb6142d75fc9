package com.tordenix.intellij.window.view.table;

import com.tordenix.commons.cloudapp.CloudAppService;
import com.tordenix.commons.cloudapp.model.CloudApp;
import com.tordenix.commons.cloudapp.model.EnvStatus;
import com.tordenix.commons.cloudapp.model.EnvType;
import com.tordenix.commons.cloudapp.model.Environment;
import com.tordenix.commons.exception.ConnectTimeoutException;
import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.ui.ConnectTimeoutDialog;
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

    private JButton deployButton;
    private JButton restartButton;
    private JButton moreButton;
    private JPanel panel;

    public JPanel getPanel() {
        return panel;
    }

    public CloudAppTableButtons(CloudApp cloudApp, EnvType envType) {
        $$$setupUI$$$();
        Environment env;
        switch (envType) {
            case TEST:
                env = cloudApp.getTestEnv();
                break;
            case PROD:
                env = cloudApp.getProdEnv();
                break;
            default:
                throw new IllegalArgumentException();
        }
        if (env == null || env.getStatus() == null) {
            deployButton.setEnabled(false);
            restartButton.setEnabled(false);
            moreButton.setEnabled(false);
            return;
        }

        deployButton.addActionListener(e -> {
            PluginUtils.stat(EventTypeEnum.MiniP_View_Action);
            Project project = ProjectUtil.guessCurrentProject(panel);
            AccountModel accountModel = AccountUtils.getDefaultAccount();
            CloudAppService cloudAppService = new CloudAppService(accountModel.getAk(), accountModel.getSecret());
            DeployDialog deployDialog = new DeployDialog(project, cloudAppService, env, cloudApp);
            deployDialog.show();
        });

        restartButton.addActionListener(event -> {
            PluginUtils.stat(EventTypeEnum.MiniP_View_Action);
            AccountModel accountModel = AccountUtils.getDefaultAccount();
            CloudAppService cloudAppService = new CloudAppService(accountModel.getAk(), accountModel.getSecret());
            String appId = cloudApp.getAppId();
            String envTypeStr = env.getType().toString();
            try {
                String statusStr = cloudAppService.getCloudAppStatus(appId, envTypeStr);
                logger.info(String.format("current cloud app status :%s", statusStr));
                if (EnvStatus.checkCanRestartStatus(statusStr)) {
                    logger.info("current cloud app restart begin...");
                    boolean restartApp = cloudAppService.restartCloudApp(appId, envTypeStr);
                    if (restartApp) {
                        String message = "Successfully restarted application,please " +
                                "wait.";
                        String title = "Info";
                        ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(message, title));
                        String restarting = "cloud app restarting...";
                        ExecutionUtils.runInBackground(null, "", false, false,
                                restarting, () -> {
                                    try {
                                        String getStatus;
                                        while (true) {
                                            getStatus = cloudAppService.getCloudAppStatus(appId, envTypeStr);
                                            logger.info(String.format("current cloud app status :%s", getStatus));
                                            if (EnvStatus.RESTARTING.name().equalsIgnoreCase(getStatus)) {
                                                Thread.sleep(3000);
                                            } else {
                                                break;
                                            }
                                        }
                                        if (EnvStatus.RUNNING.name().equalsIgnoreCase(getStatus)) {
                                            String message1 = "Congratulations! Successful deployment.";
                                            String title1 = "Info";
                                            ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(message1, title1));
                                        } else {
                                            String message1 = "Deploy error,please try again later.";
                                            String title1 = "Error";
                                            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message1, title1));
                                        }
                                    } catch (InterruptedException interruptedException) {
                                        logger.error(interruptedException);
                                    } catch (ClientException ex) {
                                        logger.error(ex);
                                    } catch (ConnectTimeoutException ignore) {
                                        ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                                    }
                                });
                    } else {
                        String message = "Restart error,please contact developer.";
                        String title = "Error";
                        ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, title));
                    }
                    logger.info("current cloud app restart end...");
                } else {
                    if (EnvStatus.RESTARTING.name().equalsIgnoreCase(statusStr)) {
                        String message = "The application is being restarted,please " +
                                "wait.";
                        String title = "Warn";
                        ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));

                    } else {
                        String message = "Current application status can not restart" +
                                ".";
                        String title = "Warn";
                        ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));
                    }
                }
            } catch (ClientException e1) {
                logger.error(e1);
            } catch (ConnectTimeoutException ignore) {
                ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
            }
        });

        JBPopupMenu popupMenu = new JBPopupMenu();
        moreButton.addActionListener(e -> {
            popupMenu.show(moreButton, 2, 25);
        });

        JMenuItem properties = popupMenu.add("Properties");
        properties.addActionListener(event -> {
            PluginUtils.stat(EventTypeEnum.MiniP_View_Action);
            CloudAppPropertiesDialog dialog = new CloudAppPropertiesDialog(cloudApp, envType, ProjectUtil.guessCurrentProject(panel));
            dialog.show();
        });

        JMenuItem stopItem = popupMenu.add("Stop");
        stopItem.addActionListener(event -> {
            PluginUtils.stat(EventTypeEnum.MiniP_View_Action);
            AccountModel accountModel = AccountUtils.getDefaultAccount();
            CloudAppService cloudAppService = new CloudAppService(accountModel.getAk(), accountModel.getSecret());
            String appId = cloudApp.getAppId();
            String envType1 = env.getType().toString();
            try {
                String statusStr = cloudAppService.getCloudAppStatus(appId, envType1);
                logger.info(String.format("current cloud app status :%s", statusStr));
                if (EnvStatus.checkCanStopStatus(statusStr)) {
                    boolean stopApp = cloudAppService.stopCloudApp(appId, envType1);
                    if (stopApp) {
                        logger.info("current cloud app stop begin...");
                        String message = "Successfully stop application,please wait.";
                        String title = "Info";
                        ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(message, title));
                        String restarting = "cloud app stop...";
                        ExecutionUtils.runInBackground(null, "", false, false,
                                restarting, () -> {
                                    try {
                                        String getStatus;
                                        while (true) {
                                            getStatus = cloudAppService.getCloudAppStatus(appId, envType1);
                                            logger.info(String.format("current cloud app status :%s", getStatus));
                                            if (EnvStatus.STOPPING.name().equalsIgnoreCase(getStatus)) {
                                                Thread.sleep(3000);
                                            } else {
                                                break;
                                            }
                                        }
                                        if (EnvStatus.STOPPED.name().equalsIgnoreCase(getStatus)) {
                                            String message1 = "Congratulations! Successful stop cloud app.";
                                            String title1 = "Info";
                                            ExecutionUtils.invokeLater(() -> Messages.showInfoMessage(message1, title1));
                                        } else {
                                            String message1 = "Stop error,please try again later.";
                                            String title1 = "Error";
                                            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message1, title1));
                                        }
                                    } catch (InterruptedException interruptedException) {
                                        logger.error(interruptedException);
                                    } catch (ClientException ex) {
                                        logger.error(ex);
                                    } catch (ConnectTimeoutException ignore) {
                                        ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
                                    }
                                });
                        logger.info("current cloud app stop end...");
                    } else {
                        String message = "Stop error,please contact developer.";
                        String title = "Error";
                        ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(message, title));
                    }
                } else {
                    if (EnvStatus.STOPPING.name().equalsIgnoreCase(statusStr)) {
                        String message = "The application is being stop,please wait.";
                        String title = "Warn";
                        ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));
                    } else {
                        String message = "Current application status can not stop.";
                        String title = "Warn";
                        ExecutionUtils.invokeLater(() -> Messages.showWarningDialog(message, title));
                    }
                }
            } catch (ClientException e1) {
                logger.error(e1);
            } catch (ConnectTimeoutException ignore) {
                ExecutionUtils.invokeLater(() -> new ConnectTimeoutDialog().show());
            }
        });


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
        Font deployButtonFont = getFont(null, -1, 12, deployButton.getFont());
        if (deployButtonFont != null) {
            deployButton.setFont(deployButtonFont);
        }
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
        Font restartButtonFont = getFont(null, -1, 12, restartButton.getFont());
        if (restartButtonFont != null) {
            restartButton.setFont(restartButtonFont);
        }
        restartButton.setPreferredSize(new Dimension(-1, 25));
        restartButton.setText("Restart");
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel.add(restartButton, gbc);
        moreButton = new JButton();
        Font moreButtonFont = getFont(null, -1, 12, moreButton.getFont());
        if (moreButtonFont != null) {
            moreButton.setFont(moreButtonFont);
        }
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
    private Font getFont(String fontName, int style, int size, Font currentFont) {
        if (currentFont == null) {
            return null;
        }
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
