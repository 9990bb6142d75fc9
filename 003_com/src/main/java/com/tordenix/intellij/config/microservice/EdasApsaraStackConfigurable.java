/*
 * Provides a settings page for an endpoint model kept by an application service: an EDAS endpoint
 * string plus optional proxy type, host and port. The constructor builds the form; createComponent
 * then creates the API service and fetches the shared model from EndpointStore. reset copies that
 * model into the form and attaches the listeners, and apply validates the proxy inputs, writes the
 * form back into the same model object and passes it to EndpointStore. Because reset and apply
 * dereference endpointModel, they rely on createComponent having run first. A connectivity button
 * checks the current account's keys and queries regions at the typed endpoint, reporting the
 * result in dialogs.
 */
package com.tordenix.intellij.config.microservice;

import com.tordenix.commons.util.RegionModel;
import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.AccountStore;
import com.tordenix.intellij.config.EndpointStore;
import com.tordenix.intellij.model.config.AccountModel;
import com.tordenix.intellij.model.config.AccountWrapper;
import com.tordenix.intellij.model.edas.config.EndpointModel;
import com.tordenix.intellij.service.edas.EdasApiService;
import com.aliyuncs.exceptions.ClientException;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.application.ModalityState;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.components.JBTextField;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.Nullable;

public class EdasApsaraStackConfigurable extends AbstractConfigurable {

    private static final String TITLE = "Apsara Stack";
    private JPanel rootPanel;
    private JTextField edasEndpointTxt;
    private JComboBox<EndpointModel.ProxyType> proxyTypeCombo;
    private JTextField proxyHostTxt;
    private JTextField proxyPortTxt;
    private JCheckBox proxyStatusCheckBox;
    private JButton checkConnectBtn;

    /**
     * Replaced with a new instance on each createComponent call and used only by the connectivity
     * check.
     */
    private volatile EdasApiService edasApiService;
    /**
     * Holds the object returned by EndpointStore.getModel(); apply mutates this object in place
     * and then passes the same reference back to setModel.
     */
    private volatile EndpointModel endpointModel;

    public EdasApsaraStackConfigurable() {
        $$$setupUI$$$();
    }

    @Override
    @Nls(capitalization = Nls.Capitalization.Title)
    public String getDisplayName() {
        return TITLE;
    }

    @Nullable
    @Override
    public JComponent createComponent() {
        initialize();
        initPreference();
        // The inherited flag is set to true here and is never lowered anywhere in this class.
        isModified = true;
        return rootPanel;
    }

    @Override
    public void reset() {
        // resetProxy ticks the checkbox before addListener attaches the item listener, so that
        // listener does not fire during reset; resetProxy enables the proxy inputs itself instead.
        resetEndpoint();
        resetProxy();
        addListener();
    }

    @Override
    public void apply() throws ConfigurationException {
        // Validation runs before any setter, so a rejected form leaves endpointModel unchanged.
        validate();
        // endpoint
        String endpoint = edasEndpointTxt.getText() == null ? "" : (edasEndpointTxt.getText()).trim();
        // A blank field is stored as an empty string, not null.
        endpointModel.setEdasEndpoint(endpoint);

        // 代理
        endpointModel.setUseProxy(proxyStatusCheckBox.isSelected());
        // If nothing is selected, the proxy type already held in the model is kept.
        if (proxyTypeCombo.getSelectedItem() != null) {
            endpointModel.setProxyType((EndpointModel.ProxyType) proxyTypeCombo.getSelectedItem());
        }
        String proxyHost = proxyHostTxt.getText() == null ? "" : (proxyHostTxt.getText()).trim();
        endpointModel.setProxyHost(proxyHost);
        // Blank text such as "" or "   " stores null; otherwise the text is parsed as a decimal
        // int, so "8080" becomes 8080.
        Integer proxyPort = StringUtils.isBlank(proxyPortTxt.getText()) ? null : Integer.valueOf(proxyPortTxt.getText());
        endpointModel.setProxyPort(proxyPort);

        ServiceManager.getService(EndpointStore.class).setModel(endpointModel);
    }

    @Override
    public void disposeUIResources() {
        super.disposeUIResources();
    }

    private void addListener() {
        // Keeps the type, host and port inputs enabled only while the proxy checkbox is ticked.
        proxyStatusCheckBox.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    proxyTypeCombo.setEnabled(true);
                    proxyHostTxt.setEnabled(true);
                    proxyPortTxt.setEnabled(true);
                } else {
                    proxyTypeCombo.setEnabled(false);
                    proxyHostTxt.setEnabled(false);
                    proxyPortTxt.setEnabled(false);
                }
            }
        });

        // The check uses the endpoint text currently typed, so it works before apply. Only that
        // string reaches the API service; the proxy inputs are not read here.
        checkConnectBtn.addActionListener(e -> {
            String title = "端云互联";
            try {
                String endpoint = edasEndpointTxt.getText() == null ? "" : (edasEndpointTxt.getText()).trim();
                if (StringUtils.isBlank(endpoint)) {
                    alertError(title, "Pop endpoint未填写");
                    return;
                }

                // 校验账号配置
                AccountStore accountStore = ServiceManager.getService(AccountStore.class);
                AccountWrapper accountWrapper = accountStore.getModel();
                AccountModel accountModel = accountWrapper.getCurrentAccount();
                // A missing account, or an empty AK or secret, stops the check before the service
                // is called. The finally block still runs after this return and restores the
                // button.
                if (accountModel == null || StringUtils.isEmpty(accountModel.getAk()) || StringUtils.isEmpty(accountModel.getSecret())) {
                    alertError(title, "未配置AK/SK，请前往Alibaba Cloud Toolkit -> Accounts中配置并保存，然后再重试.");
                    return;
                }

                // The button is switched to its busy label and disabled, waiting for that to
                // finish, before the blocking region query starts.
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        checkConnectBtn.setText("检测中");
                        checkConnectBtn.setEnabled(false);
                    }
                }, ModalityState.any());

                List<RegionModel> regionModels = edasApiService.getRegionByEndpointThrowExp(endpoint);
                // A null or empty region list still counts as a successful call, but it gets its
                // own message.
                if (CollectionUtils.isEmpty(regionModels)) {
                    alertInfo(title, "调用成功，但返回Region为空");
                } else {
                    alertInfo(title, "环境连接成功！");
                }
            } catch (ClientException ex) {
                // These two error codes both point to wrong account keys, so they get the key
                // hint; any other code shows the code and the exception message.
                if ("InvalidAccessKeyId.NotFound".equals(ex.getErrCode()) || "SignatureDoesNotMatch".equals(ex.getErrCode())) {
                    alertError(title, "错误码:" + ex.getErrCode() + ", 请确认账号AK/SK是否正确");
                } else {
                    alertError(title, "错误码:" + ex.getErrCode() + ", 异常:" + ex.getMessage());
                }
            } catch (Throwable t) {
                // Any other failure shows its message, which may be null.
                alertError(title, t.getMessage());
            } finally {
                // Runs on every exit path, including the early returns, and restores the original
                // label and the enabled state.
                ApplicationManager.getApplication().invokeAndWait(new Runnable() {
                    @Override
                    public void run() {
                        checkConnectBtn.setText("检查连通性");
                        checkConnectBtn.setEnabled(true);
                    }
                }, ModalityState.any());
            }
        });

    }

    /**
     * invokeLater with ModalityState.any() queues the dialog without blocking the caller and lets
     * it appear while the settings dialog is open.
     */
    private void alertError(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showErrorDialog(msg, title);
            }
        }, ModalityState.any());
    }

    /**
     * Same scheduling as alertError, but shows an information dialog.
     */
    private void alertInfo(String title, String msg) {
        ApplicationManager.getApplication().invokeLater(new Runnable() {
            @Override
            public void run() {
                Messages.showInfoMessage(msg, title);
            }
        }, ModalityState.any());
    }

    /**
     * Checks run only while the proxy box is ticked, in this order: type chosen, host non-blank,
     * port non-blank, port an integer. For example, "80a" fails the last check. Integer.valueOf
     * also accepts a sign, so "-1" passes.
     */
    private void validate() throws ConfigurationException {
        if (proxyStatusCheckBox.isSelected()) {
            if (proxyTypeCombo.getSelectedItem() == null) {
                throw new ConfigurationException("代理类型未选择");
            }
            if (StringUtils.isBlank(proxyHostTxt.getText())) {
                throw new ConfigurationException("代理Host未设置");
            }
            if (StringUtils.isBlank(proxyPortTxt.getText())) {
                throw new ConfigurationException("代理Port未设置");
            }
            try {
                Integer.valueOf(proxyPortTxt.getText());
            } catch (NumberFormatException e) {
                throw new ConfigurationException("代理Port非整数");
            }
        }
    }

    /**
     * The inputs start disabled and are enabled at the end only if the checkbox ends up ticked.
     * That covers both a model with useProxy set and a box that was already ticked.
     */
    private void resetProxy() {
        proxyTypeCombo.setEnabled(false);
        proxyHostTxt.setEnabled(false);
        proxyPortTxt.setEnabled(false);

        if (endpointModel.isUseProxy()) {
            proxyStatusCheckBox.setSelected(true);
        }
        // The stored proxy type is added to the combo, or HTTP when none is stored, and index 0 is
        // then selected.
        if (endpointModel.getProxyType() != null) {
            proxyTypeCombo.addItem(endpointModel.getProxyType());
        } else {
            proxyTypeCombo.addItem(EndpointModel.ProxyType.HTTP);
        }
        proxyTypeCombo.setSelectedIndex(0);

        // A null host or port leaves whatever text the field already holds.
        if (endpointModel.getProxyHost() != null) {
            proxyHostTxt.setText(endpointModel.getProxyHost());
        }
        if (endpointModel.getProxyPort() != null) {
            proxyPortTxt.setText(String.valueOf(endpointModel.getProxyPort()));
        }

        if (proxyStatusCheckBox.isSelected()) {
            proxyTypeCombo.setEnabled(true);
            proxyHostTxt.setEnabled(true);
            proxyPortTxt.setEnabled(true);
        }
    }

    private void resetEndpoint() {
        // A null endpoint leaves the current field text unchanged.
        if (endpointModel.getEdasEndpoint() != null) {
            edasEndpointTxt.setText(endpointModel.getEdasEndpoint());
        }
    }

    private void initialize() {
        // Invoked only from createComponent.
        edasApiService = new EdasApiService();
    }

    private void initPreference() {
        // Takes the store's model reference directly; no copy is made here, so the form edits that
        // object.
        endpointModel = ServiceManager.getService(EndpointStore.class).getModel();
    }

    /**
     * These two fields use JBTextField so they can show grey placeholder text while empty. They
     * must exist before $$$setupUI$$$ adds them to the panel.
     */
    private void createUIComponents() {
        edasEndpointTxt = new JBTextField();
        ((JBTextField) edasEndpointTxt).getEmptyText().setText("如edas-api.[region].env.com");
        proxyHostTxt = new JBTextField();
        ((JBTextField) proxyHostTxt).getEmptyText().setText("格式如100.100.1.10");
    }

    // Form layout built by the GUI designer
    private void $$$setupUI$$$() {
        // Runs first because the endpoint and host fields are created there, not later in this
        // method.
        createUIComponents();
        rootPanel = new JPanel();
        // 4x2 grid: row 0 holds the hint label, row 1 the endpoint label and a spacer, row 2 the
        // settings panel spanning both columns, and row 3 a vertical spacer.
        rootPanel.setLayout(new GridLayoutManager(4, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));

        JLabel endpointLabel = new JLabel();
        endpointLabel.setText("POP Endpoint");
        rootPanel.add(endpointLabel, new GridConstraints(1, 0, 1, 1, 8, 0, 0, 0, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(1, 1, 1, 1, 0, 1, 6, 1, null, null, null));
        rootPanel.add(new Spacer(), new GridConstraints(3, 0, 1, 1, 0, 2, 1, 6, null, null, null));

        JPanel settingsPanel = new JPanel();
        // 5x4 inner grid: the endpoint field, checkbox, type, host and port take rows 0 to 4, with
        // labels in column 0 and inputs in column 1. The check button sits in column 2 of row 0.
        settingsPanel.setLayout(new GridLayoutManager(5, 4, new Insets(5, 0, 5, 0), -1, -1, false, false));
        rootPanel.add(settingsPanel, new GridConstraints(2, 0, 1, 2, 0, 3, 3, 3, null, null, null));
        settingsPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), null, 0, 0, null, null));

        settingsPanel.add(edasEndpointTxt,
                new GridConstraints(0, 1, 1, 1, 8, 1, 6, 0, new Dimension(300, -1), new Dimension(300, -1), null));
        JLabel edasLabel = new JLabel();
        edasLabel.setText("EDAS：");
        settingsPanel.add(edasLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null, 2));
        settingsPanel.add(new Spacer(), new GridConstraints(0, 3, 1, 1, 0, 1, 6, 1, null, null, null));

        proxyStatusCheckBox = new JCheckBox();
        proxyStatusCheckBox.setText("使用代理连接");
        settingsPanel.add(proxyStatusCheckBox, new GridConstraints(1, 0, 1, 1, 8, 0, 3, 0, null, null, null, 2));

        JLabel typeLabel = new JLabel();
        typeLabel.setText("Type:");
        settingsPanel.add(typeLabel, new GridConstraints(2, 0, 1, 1, 8, 0, 0, 0, null, null, null, 4));
        proxyTypeCombo = new JComboBox<>();
        settingsPanel.add(proxyTypeCombo,
                new GridConstraints(2, 1, 1, 1, 8, 1, 2, 0, new Dimension(300, -1), new Dimension(300, -1), null));

        JLabel hostLabel = new JLabel();
        hostLabel.setText("Host:");
        settingsPanel.add(hostLabel, new GridConstraints(3, 0, 1, 1, 8, 0, 0, 0, null, null, null, 4));
        // An empty tooltip string is set on the host field.
        proxyHostTxt.setToolTipText("");
        settingsPanel.add(proxyHostTxt,
                new GridConstraints(3, 1, 1, 1, 8, 1, 6, 0, new Dimension(300, -1), new Dimension(300, -1), null));

        JLabel portLabel = new JLabel();
        portLabel.setText("Port:");
        settingsPanel.add(portLabel, new GridConstraints(4, 0, 1, 1, 8, 0, 0, 0, null, null, null, 4));
        // The port uses a plain JTextField with no placeholder; validate and apply check that its
        // content is an integer.
        proxyPortTxt = new JTextField();
        settingsPanel.add(proxyPortTxt,
                new GridConstraints(4, 1, 1, 1, 8, 1, 6, 0, new Dimension(300, -1), new Dimension(300, -1), null));

        checkConnectBtn = new JButton();
        checkConnectBtn.setText("检查连通性");
        settingsPanel.add(checkConnectBtn, new GridConstraints(0, 2, 1, 1, 0, 1, 3, 0, null, null, null));

        JLabel hintLabel = new JLabel();
        hintLabel.setText("此配置页为方便专有云（或社区版）客户使用，公共云客户无需配置；");
        rootPanel.add(hintLabel, new GridConstraints(0, 0, 1, 1, 8, 0, 0, 0, null, null, null));
    }

    /**
     * Returns the same panel that createComponent hands out.
     */
    public JComponent $$$getRootComponent$$$() {
        return rootPanel;
    }
}
