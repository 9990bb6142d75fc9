package com.tordenix.intellij.runner.edas.debug;

import com.tordenix.intellij.config.EdasStore;
import com.tordenix.intellij.config.microservice.EdasServiceConnectDiagnoseDialog;
import com.tordenix.intellij.model.edas.EdasRemoteDebugModel;
import com.tordenix.intellij.model.edas.config.EdasPreferenceModel;
import com.tordenix.intellij.model.edas.config.EdasProxyProfile;
import com.tordenix.intellij.runner.edas.EdasComponentUtils;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.apache.commons.collections.CollectionUtils;
import org.jdesktop.swingx.JXHyperlink;
import org.jetbrains.annotations.NotNull;

/**
 * 云端调试配置编辑器
 */
public class EdasRemoteDebugSettingsEditor extends SettingsEditor<EdasRemoteDebugRunConfiguration> {
    private static final String TITLE = "Cloud Remote Debug";
    private volatile EdasRemoteDebugRunConfiguration runConfiguration;

    private JPanel rootPanel;
    private JComboBox<EdasProxyProfile> proxyCombo;
    private JTextField hostTxt;
    private JSpinner portSpinner;
    private JButton diagnoseButton;

    public EdasRemoteDebugSettingsEditor(EdasRemoteDebugRunConfiguration runnerConfiguration) {
        this.runConfiguration = runnerConfiguration;

        $$$setupUI$$$();
    }

    @NotNull
    @Override
    protected JComponent createEditor() {
        portSpinner.setEditor(new JSpinner.NumberEditor(portSpinner, "#"));
        return rootPanel;
    }

    @Override
    protected void disposeEditor() {

    }

    @Override
    protected void resetEditorFrom(@NotNull EdasRemoteDebugRunConfiguration configuration) {

        EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
        this.initProxyComponent(debugModel);
        if (debugModel.getHost() != null) {
            hostTxt.setText(debugModel.getHost());
        }
        portSpinner.setValue(debugModel.getPort());
    }

    @Override
    protected void applyEditorTo(@NotNull EdasRemoteDebugRunConfiguration configuration) throws ConfigurationException {
        EdasRemoteDebugModel debugModel = (EdasRemoteDebugModel) configuration.getDeployModel();
        debugModel.setHost(hostTxt.getText());
        debugModel.setPort((Integer) portSpinner.getValue());
        if (proxyCombo.getSelectedItem() != null) {
            debugModel.setProxyProfileId(((EdasProxyProfile) proxyCombo.getSelectedItem()).getId());

            EdasStore edasStore = ServiceManager.getService(EdasStore.class);
            EdasPreferenceModel preferenceModel = edasStore.getModel();
            EdasProxyProfile proxyProfile = preferenceModel.getProxyProfileById(debugModel.getProxyProfileId());
            if (proxyProfile != null && proxyProfile.isKubernetesProxy()) {
                throw new ConfigurationException("Kubernetes代理暂不能用于远程调试");
            }

        } else {
            debugModel.setProxyProfileId("");
        }
    }

    private void initProxyComponent(EdasRemoteDebugModel debugModel) {
        EdasStore edasStore = ServiceManager.getService(EdasStore.class);
        EdasPreferenceModel preferenceModel = edasStore.getModel();
        String proxyProfileId = debugModel.getProxyProfileId();
        EdasComponentUtils.reloadProxyProfiles(preferenceModel, proxyProfileId, proxyCombo);
    }

    private void createUIComponents() {
        hostTxt = new JBTextField();
        ((JBTextField)hostTxt).getEmptyText().setText("目标机器的内网地址，如192.168.0.42");

        diagnoseButton = new JXHyperlink();
        diagnoseButton.setText("一键诊断");
        diagnoseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        EdasProxyProfile proxyProfile = (EdasProxyProfile) proxyCombo.getSelectedItem();
                        if (proxyProfile == null || proxyProfile.getId().equals(EdasProxyProfile.EMPTY_TIPS.getId()) || proxyProfile.getId().equals(EdasProxyProfile.SELECT_TIPS.getId())) {
                            alertError(TITLE, "代理未设置");
                            return;
                        }
                        if (CollectionUtils.isEmpty(proxyProfile.getProxyList())) {
                            alertError(TITLE, "此代理未设置任何SSH或SOCKS通道");
                        }
                        EdasServiceConnectDiagnoseDialog debugDialog = new EdasServiceConnectDiagnoseDialog(runConfiguration.getProject(), proxyProfile);
                        debugDialog.show();
                    }
                }, ModalityState.any());
            }
        });
    }

    private void alertError(final String title, final String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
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
        rootPanel.setLayout(new GridLayoutManager(5, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JLabel label1 = new JLabel();
        label1.setText("如果您的服务部署在云端，且本地无法直接连接远端debug端口，可使用此功能；");
        rootPanel.add(label1, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer1 = new Spacer();
        rootPanel.add(spacer1, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, null, null));
        final JLabel label2 = new JLabel();
        label2.setText("您只需配置SSH或者SOCKS通道作为代理，即可通过该代理连接远端debug端口；");
        rootPanel.add(label2, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label3 = new JLabel();
        label3.setText("Remote Debug");
        rootPanel.add(label3, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(3, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(panel1, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JLabel label4 = new JLabel();
        label4.setText("Proxy:");
        panel1.add(label4, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JComboBox comboBox1 = new JComboBox();
        proxyCombo = comboBox1;
        panel1.add(comboBox1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JLabel label5 = new JLabel();
        label5.setText("Host:");
        panel1.add(label5, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        panel1.add(hostTxt, new GridConstraints(1, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JLabel label6 = new JLabel();
        label6.setText("Port:");
        panel1.add(label6, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 2));
        final JSpinner spinner1 = new JSpinner();
        portSpinner = spinner1;
        panel1.add(spinner1, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        diagnoseButton.setText("一键诊断");
        rootPanel.add(diagnoseButton, new GridConstraints(2, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer2 = new Spacer();
        rootPanel.add(spacer2, new GridConstraints(2, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, 1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }

}
