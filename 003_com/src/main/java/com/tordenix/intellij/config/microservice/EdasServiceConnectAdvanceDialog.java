/*
 * Runs a modal dialog for editing advanced connection settings: it builds the Swing form, fills it
 * from the model passed to the constructor, and keeps each text field enabled only while its
 * checkbox is ticked. On OK, doOKAction validates the auto-close time, the service list and the IP
 * list. If every check passes, it builds a fresh model and closes the dialog. If any check fails,
 * it shows an error dialog and the form stays open. Callers read the result through
 * getNewAdvanceModel once the dialog has closed; the input model is only read, never written.
 */
package com.tordenix.intellij.config.microservice;

import com.tordenix.intellij.model.edas.EdasServiceConnectAdvanceModel;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

/**
 * Extends DialogWrapper, which supplies the OK and Cancel buttons and calls createCenterPanel and
 * doOKAction on this class.
 */
public class EdasServiceConnectAdvanceDialog extends DialogWrapper {

    private static final String TITLE = "高级配置";
    private JCheckBox tipsAutoCloseCheckbox;
    private JTextField tipsAutoCloseTimeTxt;
    private JPanel rootPanel;
    private JCheckBox disableCloudDnsCheckBox;
    private JCheckBox disableArmsAgentCheckBox;
    private JCheckBox enableTraceCheckBox;
    private JCheckBox enableXxlJobCheckBox;
    private JCheckBox enableDubboTriProtocol;
    private JCheckBox hideLocalUserInfoCheckBox;
    private JCheckBox ipBlackListCheckBox;
    private JTextField ipBlackListTxt;
    private JCheckBox enableFollowSwimCheckBoxCheckBox;
    private JCheckBox enableCustomRegistryCheckBox;
    private JCheckBox serviceDnsCheckBbox;
    private JTextField serviceInfoText;
    /**
     * Input settings, possibly null; read only by resetFromModel to prefill the form.
     */
    private volatile EdasServiceConnectAdvanceModel advanceModel;
    /**
     * Assigned only after every validation step in doOKAction has passed, so it stays null if the
     * user cancels or never submits valid input.
     */
    private volatile EdasServiceConnectAdvanceModel newAdvanceModel;
    private volatile Project project;

    public EdasServiceConnectAdvanceDialog(Project project, EdasServiceConnectAdvanceModel advanceModel) {
        super(project);
        // Must run before init(), because init() asks createCenterPanel for rootPanel, which is
        // null until the layout has been built.
        $$$setupUI$$$();
        init();
        setTitle(TITLE);
        this.project = project;
        this.advanceModel = advanceModel;
        // The form is filled before the listeners are attached, so the setSelected calls in
        // resetFromModel fire no handlers; resetFromModel sets each field's enabled state itself
        // for that reason.
        this.resetFromModel();
        this.addListener();
    }


    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return rootPanel;
    }

    @Override
    protected void doOKAction() {
        // Each check throws a RuntimeException carrying a user-facing message. The catch below
        // shows that message and skips super.doOKAction, so the dialog stays open and
        // newAdvanceModel keeps its previous value.
        try {
            boolean autoClose = false;
            // Stays 0 when auto-close is unticked, and the model stores that 0 as its millis
            // value.
            long tipsTimeout = 0;
            if (tipsAutoCloseCheckbox.isSelected()) {
                autoClose = true;
                if (StringUtils.isEmpty(tipsAutoCloseTimeTxt.getText())) {
                    throw new RuntimeException("提示停留时间不能为空");
                }

                if (StringUtils.isNotEmpty(tipsAutoCloseTimeTxt.getText())) {
                    try {
                        // The text is trimmed before parsing, so a whitespace-only entry passes
                        // the empty check above but fails here. Values such as "abc" or "1.5" also
                        // fail here, while "3000" parses and is then checked against the range 1
                        // to 5000 inclusive.
                        tipsTimeout = Long.parseLong(tipsAutoCloseTimeTxt.getText().trim());
                    } catch (Throwable t) {
                        throw new RuntimeException("提示停留时间需要为正整数");
                    }
                    if (tipsTimeout <= 0) {
                        throw new RuntimeException("提示停留时间小于等于0");
                    }
                    if (tipsTimeout > 5000) {
                        throw new RuntimeException("提示停留时间最大为5000毫秒");
                    }
                }
            }

            boolean serviceDnsEnable = false;
            Map<String, String>servicePortMap = null;
            String k8sNamespace = null;
            if (serviceDnsCheckBbox.isSelected()) {
                serviceDnsEnable = true;
                if (serviceInfoText.getText() == null || StringUtils.isEmpty(serviceInfoText.getText().trim())) {
                    throw new RuntimeException("service信息不能为空");
                }

                // Names must start with a lowercase letter, may contain lowercase letters, digits
                // and hyphens, and must not end with a hyphen; matches() tests the whole string,
                // so "a" and "user-svc" pass while "-a", "a-" and "App" fail.
                Pattern PATTERN = Pattern.compile("[a-z]([-a-z0-9]*[a-z0-9])?");
                // The expected format is "dev:user-svc:8080;order:9090". That splits into two
                // groups: the first has three parts (namespace, name, port), and each later group
                // has two (name, port). A trailing ";" is harmless because split drops trailing
                // empty strings. An empty middle group, as in "a:b:1;;c:2", yields one part and
                // fails the format check.
                String[] serviceInfoList = serviceInfoText.getText().trim().split(";");
                servicePortMap = new HashMap<>();
                for (int i = 0; i < serviceInfoList.length; i++) {
                    String[] config = serviceInfoList[i].split(":");
                    if (i == 0) {
                        // 第一组需要判断命名空间
                        if(config.length != 3) {
                            throw new RuntimeException("第一组未满足“命名空间:服务名:端口”格式");
                        }

                        k8sNamespace = config[0].trim();
                        if (k8sNamespace.length() == 0){
                            throw new RuntimeException("命名空间不能为空");
                        }
                        if (!PATTERN.matcher(k8sNamespace).matches()) {
                            throw new RuntimeException("命名空间不符合规范");
                        }

                    } else {
                        if (config.length != 2) {
                            throw new RuntimeException(String.format("第%s组不满足“服务名:端口”格式", i + 1));
                        }
                    }

                    // Taking the second-to-last and last parts reads the name and port the same
                    // way from both the three-part first group and the two-part later groups.
                    String serviceName = config[config.length - 2].trim();
                    if (serviceName.length() == 0) {
                        throw new RuntimeException(String.format("第%s组服务名不能为空", i + 1));
                    }
                    if (!PATTERN.matcher(serviceName).matches()) {
                        throw new RuntimeException(String.format("第%s组服务名不符合规范", i + 1));
                    }

                    String port = config[config.length - 1].trim();
                    if (port.length() == 0) {
                        throw new RuntimeException(String.format("第%s组端口号不能为空", i + 1));
                    }
                    // Digits only with no leading zero, so "08080", "-1" and "80a" are rejected. A
                    // digit string too long for an int, such as "99999999999", passes this regex
                    // but makes parseInt throw; the outer catch then shows that exception's own
                    // message.
                    if (!port.matches("^[1-9]\\d*$")) {
                        throw new RuntimeException(String.format("第%s组端口号不是正整数", i + 1));
                    }
                    int portInt = Integer.parseInt(port);
                    if (portInt < 1 || portInt > 65535) {
                        throw new RuntimeException(String.format("第%s组端口号不在1-65535之间", i + 1));
                    }

                    // A service name may appear only once across all groups; ports are stored as
                    // the validated strings, not as ints.
                    if (servicePortMap.containsKey(serviceName)) {
                        throw new RuntimeException(String.format("第%s组", i + 1) + ":服务名不能重复");
                    } else {
                        servicePortMap.put(serviceName, port);
                    }
                }
            }

            // The enable flag requires non-empty text (not trimmed), but the trimmed text is saved
            // even when the box is unticked, so a list entered earlier survives and is shown again
            // next time.
            boolean ipBlackListEnable = false;
            String ipBlackList = "";
            if (ipBlackListCheckBox.isSelected()) {
                if (StringUtils.isEmpty(ipBlackListTxt.getText())) {
                    throw new RuntimeException("IP黑名单列表为空");
                }
                ipBlackListEnable = true;
            }
            if (ipBlackListTxt.getText() != null) {
                ipBlackList = ipBlackListTxt.getText().trim();
            }

            // Reached only when all checks above have passed; the plain on/off options are copied
            // straight from their checkboxes without validation.
            newAdvanceModel = new EdasServiceConnectAdvanceModel();
            newAdvanceModel.setAutoCloseTips(autoClose);
            newAdvanceModel.setAutoCloseMillis(tipsTimeout);

            newAdvanceModel.setEnableServiceDns(serviceDnsEnable);
            newAdvanceModel.setServicePortMap(servicePortMap);
            newAdvanceModel.setServiceNameSpace(k8sNamespace);

            newAdvanceModel.setIpBlackListEnable(ipBlackListEnable);
            newAdvanceModel.setIpBlackList(ipBlackList);
            newAdvanceModel.setDisableCloudDns(disableCloudDnsCheckBox.isSelected());
            newAdvanceModel.setDisableArmsAgent(disableArmsAgentCheckBox.isSelected());
            newAdvanceModel.setEnableXxlJob(enableXxlJobCheckBox.isSelected());
            newAdvanceModel.setEnableDubboTriProtocol(enableDubboTriProtocol.isSelected());
            newAdvanceModel.setHideLocalUserInfo(hideLocalUserInfoCheckBox.isSelected());
            newAdvanceModel.setEnableFollowSwim(enableFollowSwimCheckBoxCheckBox.isSelected());
            newAdvanceModel.setEnableCustomRegistry(enableCustomRegistryCheckBox.isSelected());
            // Closes the dialog with the OK exit code; this only happens after newAdvanceModel is
            // set.
            super.doOKAction();
        } catch (Throwable t) {
            alertError(t.getMessage());
        }
    }

    /**
     * Returns null unless an OK submission succeeded; callers should check the dialog's exit code
     * or test for null.
     */
    public EdasServiceConnectAdvanceModel getNewAdvanceModel() {
        return newAdvanceModel;
    }

    /**
     * Each listener enables its text field on SELECTED and disables it on any other state change,
     * so a field is editable only while its checkbox is ticked.
     */
    private void addListener() {
        tipsAutoCloseCheckbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    tipsAutoCloseTimeTxt.setEnabled(true);
                } else {
                    tipsAutoCloseTimeTxt.setEnabled(false);
                }
            }
        });

        ipBlackListCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ipBlackListTxt.setEnabled(true);
                } else {
                    ipBlackListTxt.setEnabled(false);
                }
            }
        });

        serviceDnsCheckBbox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    serviceInfoText.setEnabled(true);
                } else {
                    serviceInfoText.setEnabled(false);
                }
            }
        });
    }

    private void resetFromModel() {
        // Disabled before the null check, so with no input model the time field starts disabled to
        // match its unticked checkbox.
        tipsAutoCloseTimeTxt.setEnabled(false);
        if (advanceModel == null) {return;}

        if (advanceModel.isAutoCloseTips()) {
            tipsAutoCloseCheckbox.setSelected(true);
            tipsAutoCloseTimeTxt.setEnabled(true);
            tipsAutoCloseTimeTxt.setText(String.valueOf(advanceModel.getAutoCloseMillis()));
        }

        if (advanceModel.getIpBlackList() != null ) {
            ipBlackListTxt.setText(advanceModel.getIpBlackList());
        }
        if (advanceModel.isIpBlackListEnable()) {
            ipBlackListCheckBox.setSelected(true);
            ipBlackListTxt.setEnabled(true);
        }else {
            ipBlackListTxt.setEnabled(false);
        }

        // Rebuilds the text in the format doOKAction parses. For namespace "dev" and a map {a=1,
        // b=2}, it gives "dev:a:1;b:2;" (the group order follows the map's key iteration), and the
        // trailing ";" is ignored on re-validation. No text is written when the namespace is blank
        // or the map is null.
        if (advanceModel.getServiceNameSpace() != null && !advanceModel.getServiceNameSpace().trim().isBlank()) {
            if (advanceModel.getServicePortMap() != null) {
                Map<String, String> servicePortMap = advanceModel.getServicePortMap();
                String text = advanceModel.getServiceNameSpace() + ":";
                for (String serviceName : servicePortMap.keySet()) {
                    text += serviceName + ":" + servicePortMap.get(serviceName) + ";";
                }
                serviceInfoText.setText(text);
            }
        }

        if (advanceModel.isEnableServiceDns()) {
            serviceDnsCheckBbox.setSelected(true);
            serviceInfoText.setEnabled(true);
        }else {
            serviceInfoText.setEnabled(false);
        }

        // Checkboxes start unticked from the layout code, so only true values need setting; false
        // leaves them cleared.
        if (advanceModel.isDisableCloudDns()) {
            disableCloudDnsCheckBox.setSelected(true);
        }
        if (advanceModel.isDisableArmsAgent()) {
            disableArmsAgentCheckBox.setSelected(true);
        }
        if (advanceModel.isEnableXxlJob()) {
            enableXxlJobCheckBox.setSelected(true);
        }
        if (advanceModel.isEnableDubboTriProtocol()) {
            enableDubboTriProtocol.setSelected(true);
        }
        if (advanceModel.isHideLocalUserInfo()) {
            hideLocalUserInfoCheckBox.setSelected(true);
        }
        if (advanceModel.isEnableFollowSwim()) {
            enableFollowSwimCheckBoxCheckBox.setSelected(true);
        }
        if (advanceModel.isEnableCustomRegistry()) {
            enableCustomRegistryCheckBox.setSelected(true);
        }
    }

    /**
     * Called first inside $$$setupUI$$$ because the layout adds these three fields. They are
     * created as JBTextField so that getEmptyText can show placeholder hints while a field is
     * empty.
     */
    private void createUIComponents() {
        tipsAutoCloseTimeTxt = new JBTextField();
        ((JBTextField)tipsAutoCloseTimeTxt).getEmptyText().setText("启动提示停留时间，单位毫秒，最大为5000");
        ipBlackListTxt = new JBTextField();
        ((JBTextField)ipBlackListTxt).getEmptyText().setText("指定IP流量不走代理转发，以中竖线分割，格式如 IP_1|IP_2");
        serviceInfoText = new JBTextField();
        ((JBTextField)serviceInfoText).getEmptyText().setText("输入服务名,格式如namespace:app:8081");
    }

    /**
     * invokeLater with ModalityState.any() lets the error dialog run while this modal dialog is
     * still open, instead of waiting until it closes.
     */
    private void alertError(String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, TITLE);
            }
        }, ModalityState.any());
    }

    // Builds the form layout: one row per option, checkbox in column 0 and its input or hint beside it
    private void $$$setupUI$$$() {
        createUIComponents();
        rootPanel = new JPanel();
        // Eleven rows by four columns: rows 0 to 9 each hold one option, and row 10 holds a spacer
        // that takes up leftover vertical space so the options stay packed at the top.
        rootPanel.setLayout(new GridLayoutManager(11, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        rootPanel.add(new Spacer(), new GridConstraints(10, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        tipsAutoCloseCheckbox = new JCheckBox();
        tipsAutoCloseCheckbox.setText("自动关闭启动提示");
        // The checkbox sits in column 0, and its input or hint label spans columns 1 to 3 in the
        // same row.
        rootPanel.add(tipsAutoCloseCheckbox, new GridConstraints(0, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        tipsAutoCloseTimeTxt.setText("");
        // The time field gets a preferred width of 400, wider than the 150 used for the other two
        // text fields.
        rootPanel.add(tipsAutoCloseTimeTxt, new GridConstraints(0, 1, 1, 3, 8, 1, 6, 0, null, new Dimension(400, -1), null));

        disableCloudDnsCheckBox = new JCheckBox();
        disableCloudDnsCheckBox.setText("关闭云端DNS解析");
        rootPanel.add(disableCloudDnsCheckBox, new GridConstraints(2, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel disableCloudDnsLabel = new JLabel();
        disableCloudDnsLabel.setText("（默认下DNS请求会通过代理转发，进行云端DNS解析）");
        rootPanel.add(disableCloudDnsLabel, new GridConstraints(2, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        disableArmsAgentCheckBox = new JCheckBox();
        disableArmsAgentCheckBox.setText("关闭ArmsAgent挂载");
        rootPanel.add(disableArmsAgentCheckBox, new GridConstraints(3, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel disableArmsAgentLabel = new JLabel();
        disableArmsAgentLabel.setText("（ArmsAgent可支持EDAS调用链跟踪，和SpringCloud/Dubbo服务查询）");
        rootPanel.add(disableArmsAgentLabel, new GridConstraints(3, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        enableXxlJobCheckBox = new JCheckBox();
        enableXxlJobCheckBox.setText("启用xxl-job互联");
        rootPanel.add(enableXxlJobCheckBox, new GridConstraints(5, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel enableXxlJobLabel = new JLabel();
        enableXxlJobLabel.setText("（将通过代理机转发，执行器注册地址和本地监听端口会进行覆盖）");
        rootPanel.add(enableXxlJobLabel, new GridConstraints(5, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        enableDubboTriProtocol = new JCheckBox();
        enableDubboTriProtocol.setText("启用dubbo tri协议互联");
        rootPanel.add(enableDubboTriProtocol, new GridConstraints(6, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel enableDubboTriLabel = new JLabel();
        enableDubboTriLabel.setText("（默认使用50050端口进行tri协议监听，如冲突往后顺延）");
        rootPanel.add(enableDubboTriLabel, new GridConstraints(6, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        // Placed in row 4, between the row-3 and row-5 options, although it is added after rows 5
        // and 6; the on-screen order follows the row numbers, not the order of these calls.
        hideLocalUserInfoCheckBox = new JCheckBox();
        hideLocalUserInfoCheckBox.setText("隐藏用户名/机器名");
        rootPanel.add(hideLocalUserInfoCheckBox, new GridConstraints(4, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel hideLocalUserInfoLabel = new JLabel();
        hideLocalUserInfoLabel.setText("（默认注册时会将本地用户名和机器名上报至服务元数据）");
        rootPanel.add(hideLocalUserInfoLabel, new GridConstraints(4, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        ipBlackListCheckBox = new JCheckBox();
        ipBlackListCheckBox.setText("IP黑名单");
        rootPanel.add(ipBlackListCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        // The blacklist field shares row 1 with its checkbox and is created in createUIComponents,
        // so it is only positioned here.
        rootPanel.add(ipBlackListTxt, new GridConstraints(1, 1, 1, 3, 8, 1, 6, 0, null, new Dimension(150, -1), null));

        enableFollowSwimCheckBoxCheckBox = new JCheckBox();
        enableFollowSwimCheckBoxCheckBox.setText("节点请求优先走泳道节点");
        rootPanel.add(enableFollowSwimCheckBoxCheckBox, new GridConstraints(7, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel enableFollowSwimLabel = new JLabel();
        enableFollowSwimLabel.setText("(默认请求会先根据泳道规则匹配，此开关打开后本地请求全部走向泳道节点)");
        rootPanel.add(enableFollowSwimLabel, new GridConstraints(7, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        enableCustomRegistryCheckBox = new JCheckBox();
        enableCustomRegistryCheckBox.setText("使用程序自定义的注册中心");
        rootPanel.add(enableCustomRegistryCheckBox, new GridConstraints(8, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        JLabel enableCustomRegistryLabel = new JLabel();
        enableCustomRegistryLabel.setText("（默认使用端云互联页面选择的注册中心，勾选后插件需要您自行在程序中配置注册中心地址）");
        rootPanel.add(enableCustomRegistryLabel, new GridConstraints(8, 1, 1, 3, 8, 0, 0, 0, null, null, null));

        serviceDnsCheckBbox = new JCheckBox();
        serviceDnsCheckBbox.setText("转发K8s service流量到本地");
        rootPanel.add(serviceDnsCheckBbox, new GridConstraints(9, 0, 1, 1, 8, 0, 3, 0, null, null, null));
        serviceInfoText.setText("");
        // Unlike the other inputs, the service field spans only column 1. It is cleared here, and
        // resetFromModel may later overwrite it with the rebuilt service list.
        rootPanel.add(serviceInfoText, new GridConstraints(9, 1, 1, 1, 8, 1, 6, 0, null, new Dimension(150, -1), null));
    }

    /**
     * Returns the same panel that createCenterPanel supplies, so both give access to the one form
     * built in $$$setupUI$$$.
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
