package com.tordenix.intellij.config.microservice;

import com.tordenix.intellij.model.edas.EdasEtransExecResultModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectDebugTipsModel;
import com.tordenix.intellij.model.edas.EdasServiceConnectDebugTypeModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.service.edas.registry.cloud.EtransManager;
import com.aliyuncs.utils.StringUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EdasServiceConnectDiagnoseDialog extends DialogWrapper {
    private JPanel rootPanel;
    private JLabel debugTypeLabel;
    private JComboBox<EdasServiceConnectDebugTypeModel> debugTypeCombo;
    private JButton debugButton;
    private JTextField userInputTxt;
    @SuppressWarnings("checkstyle:MemberName")
    private JTextArea resultTxt;
    private EdasProxyProfile proxyProfile;

    private final static String title = "问题诊断";

    public EdasServiceConnectDiagnoseDialog(Project project, EdasProxyProfile proxyProfile) {
        super(project);
        $$$setupUI$$$();
        init();
        setTitle(title);
        this.proxyProfile = proxyProfile;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        debugTypeCombo.addItem(EdasServiceConnectDebugTypeModel.ETRANS_ERROR);
        debugTypeCombo.addItem(EdasServiceConnectDebugTypeModel.ENDPOINT_ERROR);
        userInputTxt.setVisible(false);
        resultTxt.setText("未执行");
        resultTxt.setEditable(false);
        addListeners();
        return rootPanel;
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[0];
    }

    private void addListeners() {
        debugTypeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ApplicationManager.getApplication().invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            EdasServiceConnectDebugTypeModel item =
                                    (EdasServiceConnectDebugTypeModel) debugTypeCombo.getSelectedItem();
                            if (item == null) {
                                return;
                            }
                            if (EdasServiceConnectDebugTypeModel.ETRANS_ERROR
                                    .getType().equals(item.getType())) {
                                userInputTxt.setVisible(false);
                                EdasServiceConnectDiagnoseDialog.this.pack();
                            } else if (EdasServiceConnectDebugTypeModel.ENDPOINT_ERROR
                                    .getType().equals(item.getType())) {
                                userInputTxt.setVisible(true);
                                userInputTxt.setMinimumSize(new Dimension(300, -1));
                                EdasServiceConnectDiagnoseDialog.this.pack();
                            }
                        }
                    }, ModalityState.any());
                }
            }
        });

        debugButton.addActionListener(e -> {
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    debugButton.setEnabled(false);
                    debugButton.setText("诊断中...");
                }
            }, ModalityState.any());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!checkInputValidate()) {
                            return;
                        }

                        if (!checkEtransIfDownload()) {
                            return;
                        }

                        if (!checkMacInetLocalHostBug()) {
                            return;
                        }

                        EdasServiceConnectDebugTypeModel type =
                                (EdasServiceConnectDebugTypeModel) debugTypeCombo.getSelectedItem();
                        if (EdasServiceConnectDebugTypeModel.ENDPOINT_ERROR.getType().equals(type.getType())) {
                            checkEndpointError();
                        } else if (EdasServiceConnectDebugTypeModel.ETRANS_ERROR.getType().equals(type.getType())) {
                            checkEtransError();
                        }
                    } finally {
                        ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                debugButton.setEnabled(true);
                                debugButton.setText("开始诊断");
                            }
                        }, ModalityState.any());
                    }

                }
            }).start();
        });
    }

    private boolean checkEtransError() {
        try {
            List<String> args = new ArrayList<>(Arrays.asList(
                    "diagnose",
                    "--proxy", proxyProfile.getPlainConnectStr(),
                    "-R"));
            EdasEtransExecResultModel model = EtransManager.diagnose(args.toArray(new String[0]));
            printResult(model);
            return "0".equals(model.getStatus());
        } catch (Throwable t) {
            t.printStackTrace();
            printResult(EdasEtransExecResultModel.generateUnknownError());
            return false;
        }
    }

    private boolean checkEndpointError() {
        String[] arr = userInputTxt.getText().trim().replace("http://", "").replace("https://", "").replace("\uff1a", ":").split(":");
        String originalHost = arr[0];
        String ip = null;
        try {
            InetAddress[] addresses = InetAddress.getAllByName(originalHost);
            if (addresses.length == 0) {
                throw new Exception("Failed to get ip from host");
            }
            ip = addresses[0].getHostAddress();
        } catch (Throwable t) {
            printResult(EdasEtransExecResultModel.generateConnectAddressUnknownHost(originalHost));
            return false;
        }
        try {
            List<String> args = new ArrayList<>(Arrays.asList(
                    "diagnose",
                    "--proxy", proxyProfile.getPlainConnectStr(),
                    "-c", ip + ":" + arr[1]));
            EdasEtransExecResultModel model = EtransManager.diagnose(args.toArray(new String[0]));
            printResult(model);
            return "0".equals(model.getStatus());
        } catch (Throwable t) {
            t.printStackTrace();
            printResult(EdasEtransExecResultModel.generateUnknownError());
            return false;
        }
    }

    private boolean checkMacInetLocalHostBug() {
        try {
            long begin = System.currentTimeMillis();
            String hostname = InetAddress.getLocalHost().getHostName();
            long end = System.currentTimeMillis();
            if ((end - begin) < 1000) {
                return true;
            }
            printResult(EdasServiceConnectDebugTipsModel.generateMacLocalAddressError(hostname));
            return false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return true;
    }

    private boolean checkEtransIfDownload() {
        if (!EtransManager.isEtransDownloaded()) {
            ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    debugButton.setText("初始化etrans中...");
                }
            }, ModalityState.any());

            try {
                EtransManager.downloadEtrans();
                if (!EtransManager.isEtransDownloaded()) {
                    throw new Exception("Etrans unexpected error occur");
                }
            } catch (Throwable t) {
                t.printStackTrace();
                printResult(EdasServiceConnectDebugTipsModel.generateEtransDownloadError());
                return false;
            }
        }
        return true;
    }

    private boolean checkInputValidate() {
        EdasServiceConnectDebugTypeModel type =
                (EdasServiceConnectDebugTypeModel) debugTypeCombo.getSelectedItem();
        if (type == null) {
            alertError("问题诊断", "诊断类型未选择");
            return false;
        }
        if (EdasServiceConnectDebugTypeModel.ENDPOINT_ERROR.getType().equals(type.getType())) {
            if (StringUtils.isEmpty(userInputTxt.getText())) {
                alertError(title, "请输入服务连接地址");
                return false;
            }
            String endpoint = userInputTxt.getText().trim().replace("\uff1a", ":");
            if (!endpoint.contains(":")) {
                alertError(title, "服务连接地址格式错误，正确格式为host:port");
                return false;
            }
            String[] arr = endpoint.split(":");
            if (arr.length != 2) {
                alertError(title, "服务连接地址格式错误，正确格式为host:port");
                return false;
            }
            try {
                Integer.parseInt(arr[1]);
            } catch (Throwable t) {
                alertError(title, "服务连接地址格式错误，正确格式为host:port");
                return false;
            }
        }
        return true;
    }

    private void createUIComponents() {
        userInputTxt = new JBTextField();
        ((JBTextField) userInputTxt).getEmptyText().setText("请输入服务连接地址，格式为host:port，例如192.168.0.1:8080");
    }

    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    private void printResult(EdasEtransExecResultModel model) {
        EdasServiceConnectDebugTipsModel tipsModel = model.transform();
        printResult(tipsModel);
    }

    private void printResult(final EdasServiceConnectDebugTipsModel model) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                StringBuilder builder = new StringBuilder();
                String time = getTime();
                builder.append(time).append(" ").append(model.getResult()).append("\n");
                for (String tips : model.getTips()) {
                    builder.append(time).append(" ").append(tips).append("\n");
                }
                resultTxt.setLineWrap(true);
                resultTxt.setText(builder.toString());
            }
        }, ModalityState.any());
    }

    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date());
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        rootPanel.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.setMinimumSize(new Dimension(450, 200));
        rootPanel.setPreferredSize(new Dimension(450, 200));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new com.intellij.uiDesigner.core.GridLayoutManager(4, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        debugTypeLabel = new JLabel();
        debugTypeLabel.setText("诊断类型：");
        panel1.add(debugTypeLabel, new com.intellij.uiDesigner.core.GridConstraints(0, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        debugTypeCombo = new JComboBox();
        panel1.add(debugTypeCombo, new com.intellij.uiDesigner.core.GridConstraints(0, 1, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, 3, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        debugButton = new JButton();
        debugButton.setText("开始诊断");
        panel1.add(debugButton, new com.intellij.uiDesigner.core.GridConstraints(0, 2, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel1.add(userInputTxt, new com.intellij.uiDesigner.core.GridConstraints(1, 0, 1, 3, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_HORIZONTAL, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, new Dimension(300, -1), new Dimension(300, -1), null));
        final JLabel label1 = new JLabel();
        label1.setText("诊断结果：");
        panel1.add(label1, new com.intellij.uiDesigner.core.GridConstraints(2, 0, 1, 1, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_WEST, com.intellij.uiDesigner.core.GridConstraints.FILL_NONE, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        resultTxt = new JTextArea();
        resultTxt.setText("");
        panel1.add(resultTxt, new com.intellij.uiDesigner.core.GridConstraints(3, 0, 1, 3, com.intellij.uiDesigner.core.GridConstraints.ANCHOR_CENTER, com.intellij.uiDesigner.core.GridConstraints.FILL_BOTH, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_SHRINK | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_CAN_GROW | com.intellij.uiDesigner.core.GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(300, 50), null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
