package com.tordenix.intellij.config.microservice;

import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.CnkitStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.UserCancelException;
import com.tordenix.intellij.model.edas.config.CnkitConfigModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.tordenix.intellij.service.edas.cnkit.CnkitManager;
import com.tordenix.intellij.service.edas.registry.EdasServiceConnectUtils;
import com.tordenix.intellij.service.edas.registry.PortManager;
import com.tordenix.intellij.util.FileChooseUtils;
import com.aliyuncs.utils.StringUtils;
import com.intellij.ide.DataManager;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.wm.IdeFocusManager;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Desktop;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.apache.commons.collections.CollectionUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class CnkitConfigurable extends AbstractConfigurable {

    private static final String TITLE = "CNKIT";
    private JPanel rootPanel;
    private JButton helpBtn;
    private JComboBox<String> cnkitProxyKubeConfigCombo;
    private JButton browseBtn;
    private JButton cnkitProxyEnableBtn;
    private JButton cnkitProxyStopBtn;
    private JButton cnkitLocalAddressBtn;
    private JLabel cnkitLocalAddressLabel;
    private JButton resetBtn;
    private volatile CnkitConfigModel cnkitConfigModel;
    private volatile Project project;
    private volatile String projectName;
    private volatile EdasApiService edasApiService;

    public CnkitConfigurable() {
        $$$setupUI$$$();
    }

    @Nls(capitalization = Nls.Capitalization.Title)
    @Override
    public String getDisplayName() {
        return TITLE;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        edasApiService = new EdasApiService();
        initPreference();
        isModified = true;
        return rootPanel;
    }

    @SuppressWarnings("all")
    @Override
    public void disposeUIResources() {
        super.disposeUIResources();
    }

    @Override
    public void reset() {
        resetFromPreference();
        addListener();
    }

    @Override
    public void apply() throws ConfigurationException {
        List<String> configs = new ArrayList<>();
        int count = cnkitProxyKubeConfigCombo.getItemCount();
        for (int i = 0; i < count; i++) {
            configs.add(cnkitProxyKubeConfigCombo.getItemAt(i));
        }
        if (cnkitConfigModel == null) {
            cnkitConfigModel = new CnkitConfigModel();
        }
        cnkitConfigModel.setCurrentKubeConfig((String) cnkitProxyKubeConfigCombo.getSelectedItem());
        cnkitConfigModel.setKubeConfigList(configs);
        ApplicationManager.getApplication().getService(CnkitStore.class).setModel(cnkitConfigModel);
    }

    private void addListener() {
        browseBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String kubeConfigDir = System.getProperty("user.home") + File.separator + ".kube";
                Optional<String> configFileOpt;
                if (new File(kubeConfigDir).exists()) {
                    configFileOpt = FileChooseUtils.chooseFileUnderDir(kubeConfigDir);
                } else {
                    configFileOpt = FileChooseUtils.chooseFile(project);
                }
                if (configFileOpt.isPresent()) {
                    String configFile = configFileOpt.get();
                    for (int i = 0; i < cnkitProxyKubeConfigCombo.getItemCount(); i++) {
                        String item = cnkitProxyKubeConfigCombo.getItemAt(i);
                        if (item != null && item.equals(configFile)) {
                            cnkitProxyKubeConfigCombo.setSelectedIndex(i);
                            return;
                        }
                    }
                    cnkitProxyKubeConfigCombo.insertItemAt(configFile, 0);
                    cnkitProxyKubeConfigCombo.setSelectedIndex(0);
                }
            }
        });
        resetBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cnkitProxyKubeConfigCombo.removeAllItems();
            }
        });
        cnkitLocalAddressBtn.addActionListener(event -> {
            String authCode;
            try {
                authCode = edasApiService.getCnkitAuthCode();
            } catch (Throwable t) {
                alertError("Cnkit", String.format("获取授权码失败(msg:%s)，您可能需要通过 EDAS 控制台进行授权访问", t.getMessage()));
                return;
            }
            if (StringUtils.isEmpty(authCode)) {
                alertError("Cnkit", "授权码为空，您可能需要通过 EDAS 控制台进行授权访问");
                return;
            }
            String url = "http://127.0.0.1:8090/cnkit/dev/frontend/#/community/login?stsToken=" + authCode;
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE)) {
                try {
                    Desktop.getDesktop().browse(new URI(url));
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            try {
                if (EdasServiceConnectUtils.isWindows()) {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec("rundll32 url.dll,FileProtocolHandler " + url);
                } else if (EdasServiceConnectUtils.isMacOS()) {
                    Runtime rt = Runtime.getRuntime();
                    rt.exec("open " + url);
                } else {
                    alertError("Cnkit", "当前系统不支持一键访问，您可能需要通过 EDAS 控制台进行授权访问");
                }
            } catch (Throwable t) {
                alertError("Cnkit", String.format("一键访问失败（msg:%s），您可能需要通过 EDAS 控制台进行授权访问", t.getMessage()));
            }
        });
        cnkitProxyEnableBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                String kubeConfig = (String) cnkitProxyKubeConfigCombo.getSelectedItem();
                if (kubeConfig == null) {
                    alertInfo("Cnkit", "Kubeconfig文件未选择");
                    return;
                }
                AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                AccountWrapper accountWrapper = accountStore.getModel();
                AccountModel accountModel = accountWrapper.getCurrentAccount();
                if (accountModel == null
                        || StringUtils.isEmpty(accountModel.getAk())
                        || StringUtils.isEmpty(accountModel.getSecret())) {
                    alertInfo("Cnkit", "账号未配置，请前往 Accounts 页面进行配置");
                    return;
                }
                cnkitProxyEnableBtn.setText("Starting...");
                cnkitProxyEnableBtn.setEnabled(false);
                cnkitProxyStopBtn.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CnkitManager.startCnkitProxy(project, kubeConfig);
                            alertInfo("Cnkit", "Cnkit proxy 已启动");
                            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    cnkitProxyEnableBtn.setText("启动");
                                    cnkitProxyEnableBtn.setEnabled(false);
                                    cnkitProxyStopBtn.setEnabled(true);
                                    cnkitLocalAddressBtn.setEnabled(true);
                                    cnkitProxyKubeConfigCombo.setEnabled(false);
                                    browseBtn.setEnabled(false);
                                    resetBtn.setEnabled(false);
                                }
                            }, ModalityState.any());
                            EdasServiceConnectUtils.reportCnkitProxy();
                        } catch (UserCancelException e) {
                            try {
                                CnkitManager.stopCnkitProxy();
                            } catch (Throwable ignored) {
                                // ignore
                            }
                            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    cnkitProxyEnableBtn.setText("启动");
                                    cnkitProxyEnableBtn.setEnabled(true);
                                    cnkitProxyStopBtn.setEnabled(false);
                                    cnkitLocalAddressBtn.setEnabled(false);
                                }
                            }, ModalityState.any());
                        } catch (Throwable t) {
                            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    cnkitProxyEnableBtn.setText("启动");
                                    cnkitProxyEnableBtn.setEnabled(true);
                                    cnkitProxyStopBtn.setEnabled(false);
                                    cnkitLocalAddressBtn.setEnabled(false);
                                }
                            }, ModalityState.any());
                            alertError("Cnkit", "启动失败: " + t.getMessage());
                        }
                    }
                }).start();
            }
        });
        cnkitProxyStopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                cnkitProxyStopBtn.setText("Stopping...");
                cnkitProxyEnableBtn.setEnabled(false);
                cnkitProxyStopBtn.setEnabled(false);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            CnkitManager.stopCnkitProxy();
                            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    cnkitProxyKubeConfigCombo.setEnabled(true);
                                    browseBtn.setEnabled(true);
                                    resetBtn.setEnabled(true);
                                }
                            }, ModalityState.any());
                            alertInfo("Cnkit", "Cnkit proxy 已停止");
                        } catch (Throwable t) {
                            alertError("Cnkit", "停止异常：" + t.getMessage());
                        } finally {
                            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                                @Override
                                public void run() {
                                    cnkitProxyStopBtn.setText("停止");
                                    cnkitProxyEnableBtn.setEnabled(true);
                                    cnkitProxyStopBtn.setEnabled(false);
                                    cnkitLocalAddressBtn.setEnabled(false);
                                }
                            }, ModalityState.any());
                        }
                    }
                }).start();
            }
        });
    }

    private void alertInfo(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    private void resetFromPreference() {
        if (cnkitConfigModel == null) {
            return;
        }
        if (CollectionUtils.isNotEmpty(cnkitConfigModel.getKubeConfigList())) {
            String target = null;
            for (String config : cnkitConfigModel.getKubeConfigList()) {
                cnkitProxyKubeConfigCombo.addItem(config);
                if (config != null && config.equals(cnkitConfigModel.getCurrentKubeConfig())) {
                    target = config;
                }
            }
            if (target != null) {
                cnkitProxyKubeConfigCombo.setSelectedItem(target);
            }
        }
        boolean enabled = checkIfEnableAlready();
        if (enabled) {
            cnkitProxyEnableBtn.setEnabled(false);
            cnkitLocalAddressBtn.setEnabled(true);
            cnkitProxyKubeConfigCombo.setEnabled(false);
            browseBtn.setEnabled(false);
            resetBtn.setEnabled(false);
        } else {
            cnkitProxyStopBtn.setEnabled(false);
            cnkitLocalAddressBtn.setEnabled(false);
        }
    }

    private boolean checkIfEnableAlready() {
        return PortManager.getAvailablePortForTcp(8090, 8090) == -1;
    }

    private void initPreference() {
        cnkitConfigModel = ServiceManager.getService(CnkitStore.class).getModel();
        projectName = "";
        try {
            DataContext dataContext = DataManager.getInstance().getDataContextFromFocusAsync().
                    blockingGet(3000, TimeUnit.MILLISECONDS);
            if (dataContext == null) {
                dataContext = DataManager.getInstance().getDataContext(IdeFocusManager.
                        getGlobalInstance().getLastFocusedIdeWindow());
            }
            project = dataContext.getData(PlatformDataKeys.PROJECT);
            if (project != null) {
                projectName = project.getName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void createUIComponents() {
        helpBtn = new JXHyperlink();
        helpBtn.setText("帮助文档");
        try {
            ((JXHyperlink) helpBtn).setURI(URI.create("https://help.aliyun.com/document_detail/450983.html"));
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        rootPanel.setLayout(new GridLayoutManager(4, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final com.intellij.uiDesigner.core.Spacer spacer1 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer1, new GridConstraints(3, 0, 1, 4, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("云原生工具箱（ 简称CNKIT）是EDAS研发团队面对云原生应用架构提供的研发提效工具；");
        rootPanel.add(label1, new GridConstraints(0, 0, 1, 4, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        final JLabel label2 = new JLabel();
        label2.setText("通过CNKIT，您可以有效提高在开发、测试、调试和诊断等阶段的开发调试效率；");
        rootPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        helpBtn.setText("帮助文档");
        rootPanel.add(helpBtn, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(5, 6, new Insets(10, 0, 10, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(2, 0, 1, 4, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel1.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null,
                TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("CNKIT Proxy管理面板：");
        panel1.add(label3, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null));
        final com.intellij.uiDesigner.core.Spacer spacer2 = new com.intellij.uiDesigner.core.Spacer();
        panel1.add(spacer2, new GridConstraints(0, 1, 1, 3, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
                        | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("KubeConfig:");
        panel1.add(label4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        cnkitProxyKubeConfigCombo = new JComboBox<>();
        panel1.add(cnkitProxyKubeConfigCombo, new GridConstraints(1, 1, 1, 3, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        browseBtn = new JButton();
        browseBtn.setText("浏览...");
        panel1.add(browseBtn, new GridConstraints(1, 4, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("操作：");
        panel1.add(label5, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        cnkitProxyEnableBtn = new JButton();
        cnkitProxyEnableBtn.setText("启动");
        panel1.add(cnkitProxyEnableBtn, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer3 = new com.intellij.uiDesigner.core.Spacer();
        panel1.add(spacer3, new GridConstraints(2, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
                        | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        cnkitProxyStopBtn = new JButton();
        cnkitProxyStopBtn.setText("停止");
        panel1.add(cnkitProxyStopBtn, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        cnkitLocalAddressLabel = new JLabel();
        cnkitLocalAddressLabel.setText("访问：");
        panel1.add(cnkitLocalAddressLabel, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null,
                null, null, 2));
        cnkitLocalAddressBtn = new JButton();
        cnkitLocalAddressBtn.setText("一键访问");
        panel1.add(cnkitLocalAddressBtn, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        resetBtn = new JButton();
        resetBtn.setText("重置");
        panel1.add(resetBtn, new GridConstraints(1, 5, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(4, 0, 1, 6, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label6 = new JLabel();
        label6.setText("提示：启动后本页面可退出，程序会在后台运行，直至手动停止为止。程序需占用本地8090端口。");
        panel2.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final com.intellij.uiDesigner.core.Spacer spacer4 = new com.intellij.uiDesigner.core.Spacer();
        panel2.add(spacer4, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
                        | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
        final com.intellij.uiDesigner.core.Spacer spacer5 = new com.intellij.uiDesigner.core.Spacer();
        rootPanel.add(spacer5, new GridConstraints(1, 3, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW
                        | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

}
