package com.tordenix.intellij.config.microservice;

import com.tordenix.intellij.model.edas.config.EdasProxyModel;
import com.tordenix.intellij.model.edas.config.EdasProxyType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBPasswordField;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nullable;

public class EdasProxyHostAdvanceDialog extends DialogWrapper {

    private static final String TITLE = "代理配置";

    private JPanel rootPanel;
    private JComboBox<EdasProxyType> typeCombo;
    private JTextField hostPortTxt;
    private JTextField userTxt;
    private JPasswordField passwordTxt;

    private volatile EdasProxyModel proxyModel;

    public EdasProxyHostAdvanceDialog(Project project, EdasProxyModel proxyModel) {
        super(project);
        $$$setupUI$$$();
        init();
        setTitle(TITLE);
        this.proxyModel = proxyModel;
        setComponentValues();
        addListeners();
    }

    private void addListeners() {
        typeCombo.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    EdasProxyType type = (EdasProxyType) typeCombo.getSelectedItem();
                    if (type != null) {
                        if (type == EdasProxyType.SOCKS) {
                            setSocksHints();
                        } else {
                            clearSocksHints();
                        }
                    }
                }
            }
        });
    }

    private void setComponentValues() {
        typeCombo.addItem(EdasProxyType.SSH);
        typeCombo.addItem(EdasProxyType.SOCKS);

        if (proxyModel.getType() == EdasProxyType.SSH.getType()) {
            typeCombo.setSelectedItem(EdasProxyType.SSH);
        } else {
            typeCombo.setSelectedItem(EdasProxyType.SOCKS);
            setSocksHints();
        }

        if (StringUtils.isNotEmpty(proxyModel.getHost())) {
            hostPortTxt.setText(proxyModel.getHost() + ":" + proxyModel.getPort());
        }

        if (StringUtils.isNotEmpty(proxyModel.getUser())) {
            userTxt.setText(proxyModel.getUser());
            passwordTxt.setText(proxyModel.getPswd());
        }
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        try {
            EdasProxyType type;
            String host = "";
            String user = "";
            String password = "";
            int port = 0;

            type = (EdasProxyType) typeCombo.getSelectedItem();
            if (type == null) {
                throw new RuntimeException("未选择代理类型");
            }

            String hostPort = hostPortTxt.getText();
            if (StringUtils.isEmpty(hostPort)) {
                throw new RuntimeException("未设置代理ip端口");
            }
            String[] arr = hostPort.split(":");
            if (hostPort.contains(":")) {
                host = arr[0];
                try {
                    port = Integer.parseInt(arr[1]);
                } catch (Throwable t) {
                    throw new RuntimeException("代理端口非整数");
                }
            } else {
                host = hostPort;
                port = type.getType() == EdasProxyType.SSH.getType() ? 22 : 1080;
            }

            if (StringUtils.isNotEmpty(userTxt.getText())) {
                user = userTxt.getText().trim();
            } else if (type.getType() == EdasProxyType.SSH.getType()) {
                throw new RuntimeException("未设置SSH账号");
            }

            if (StringUtils.isNotEmpty(passwordTxt.getText())) {
                password = passwordTxt.getText();
            } else if (type.getType() == EdasProxyType.SSH.getType()) {
                throw new RuntimeException("未设置SSH密码");
            }

            proxyModel.setType(type.getType());
            proxyModel.setHost(host);
            proxyModel.setPort(port);
            proxyModel.setUser(user);
            proxyModel.setPswd(password);

            super.doOKAction();
        } catch (Throwable t) {
            alertError(t.getMessage());
        }
    }

    public EdasProxyModel getProxyModel() {
        return proxyModel;
    }

    private void alertError(String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, TITLE);
            }
        }, ModalityState.any());
    }

    private void createUIComponents() {
        userTxt = new JBTextField();
        passwordTxt = new JBPasswordField();
    }

    private void setSocksHints() {
        ((JBTextField) userTxt).getEmptyText().setText("SOCKS代理如无认证可省略此配置");
        ((JBPasswordField) passwordTxt).getEmptyText().setText("SOCKS代理如无认证可省略此配置");
    }

    private void clearSocksHints() {
        ((JBTextField) userTxt).getEmptyText().setText("");
        ((JBPasswordField) passwordTxt).getEmptyText().setText("");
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
        rootPanel.setLayout(new GridLayoutManager(4, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("SSH代理使用SSH通道，需配置SSH账号及密码；");
        rootPanel.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        rootPanel.add(spacer1, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("SOCKS代理使用SOCKS通道，如无认证可不设置账号密码；");
        rootPanel.add(label2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, new Dimension(450, -1), null));
        final JLabel label3 = new JLabel();
        label3.setText("代理IP和端口：");
        panel1.add(label3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        hostPortTxt = new JTextField();
        panel1.add(hostPortTxt, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label4 = new JLabel();
        label4.setText("账号：");
        panel1.add(label4, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel1.add(userTxt, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label5 = new JLabel();
        label5.setText("密码：");
        panel1.add(label5, new GridConstraints(3, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        panel1.add(passwordTxt, new GridConstraints(3, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label6 = new JLabel();
        label6.setText("代理类型：");
        panel1.add(label6, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        typeCombo = new JComboBox<>();
        panel1.add(typeCombo, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
