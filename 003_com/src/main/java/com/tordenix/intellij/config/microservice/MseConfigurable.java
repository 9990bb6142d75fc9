/*
 * Builds a two-column form for the MSE agent settings and keeps one AgentConfig per project name
 * in MseStore. reset loads the entry of the guessed current project into the fields, or a blank
 * config when the model, the map or the entry is missing. apply builds a fresh AgentConfig from
 * the fields and replaces that project's entry. apply keys the entry by the projectName that reset
 * stored, so reset has to run first. No remote lookups are made; every value comes from the user.
 */
package com.tordenix.intellij.config.microservice;

import com.tordenix.intellij.config.AbstractConfigurable;
import com.tordenix.intellij.config.MseStore;
import com.tordenix.intellij.model.edas.config.MseConfigModel;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.concurrent.ConcurrentHashMap;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The MSE agent of the current project's Java runs: whether it is attached, its license key,
 * application, governance namespace and tag, the canary and trace switches, its region and where
 * the agent is downloaded from. Kept per project name.
 */
public class MseConfigurable extends AbstractConfigurable {
    private final JPanel rootPanel = new JPanel(new BorderLayout());
    private final JCheckBox enableAgentCheckBox = new JCheckBox("本地启动时挂载 MSE Agent");
    private final JTextField licenseKeyTextField = new JTextField();
    private final JTextField appNameTextField = new JTextField();
    private final JTextField namespaceTextField = new JTextField();
    private final JTextField tagTextField = new JTextField();
    private final JTextField regionTextField = new JTextField();
    private final JTextField agentAddressTextField = new JTextField();
    private final JCheckBox rpcCanaryCheckBox = new JCheckBox("RPC 灰度");
    private final JCheckBox mqCanaryCheckBox = new JCheckBox("MQ 灰度");
    private final JCheckBox tagTraceCheckBox = new JCheckBox("标签链路透传");
    /**
     * Written by reset and read by apply as the map key; it is empty when no project can be
     * guessed.
     */
    private String projectName;

    public MseConfigurable() {
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        form.add(enableAgentCheckBox);
        // The empty label fills the second column, so the enable box sits alone and the labelled
        // rows after it stay aligned.
        form.add(new JLabel());
        addRow(form, "License Key", licenseKeyTextField);
        addRow(form, "应用名", appNameTextField);
        addRow(form, "治理命名空间", namespaceTextField);
        addRow(form, "标签", tagTextField);
        addRow(form, "地域", regionTextField);
        addRow(form, "Agent 下载地址", agentAddressTextField);
        // The three switches fill the grid from here: two share a row and the tag-trace box sits
        // alone on the last row.
        form.add(rpcCanaryCheckBox);
        form.add(mqCanaryCheckBox);
        form.add(tagTraceCheckBox);
        rootPanel.add(form, BorderLayout.NORTH);
    }

    private static void addRow(JPanel form, String label, JComponent field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    @Override
    public String getDisplayName() {
        return "MSE";
    }

    @Override
    public JComponent createComponent() {
        // Sets the inherited flag whenever the panel is handed out; this class never clears it.
        isModified = true;
        return rootPanel;
    }

    @Override
    public void reset() {
        Project project = ProjectUtil.guessCurrentProject(rootPanel);
        // Settings for an unguessable project go under the empty name.
        projectName = project == null ? "" : project.getName();
        MseConfigModel model = ServiceManager.getService(MseStore.class).getModel();
        MseConfigModel.AgentConfig config = model == null || model.getAgentConfigMap() == null ? null
                : model.getAgentConfigMap().get(projectName);
        if (config == null) {
            // A blank config makes the form show unchecked boxes and empty fields.
            config = new MseConfigModel.AgentConfig();
        }
        enableAgentCheckBox.setSelected(config.isEnableAgent());
        // A null stored value clears the text field.
        licenseKeyTextField.setText(config.getLicenseKey());
        appNameTextField.setText(config.getAppName());
        namespaceTextField.setText(config.getMseGovNamespace());
        tagTextField.setText(config.getTag());
        regionTextField.setText(config.getRegionId());
        agentAddressTextField.setText(config.getAgentAddress());
        rpcCanaryCheckBox.setSelected(config.isEnableRpcCanary());
        mqCanaryCheckBox.setSelected(config.isEnableMqCanary());
        tagTraceCheckBox.setSelected(config.isEnableTagTrace());
    }

    @Override
    public void apply() {
        MseStore store = ServiceManager.getService(MseStore.class);
        MseConfigModel model = store.getModel() == null ? new MseConfigModel() : store.getModel();
        if (model.getAgentConfigMap() == null) {
            model.setAgentConfigMap(new ConcurrentHashMap<>());
        }
        // A new object is built instead of editing the stored one, so the map entry is swapped
        // whole.
        MseConfigModel.AgentConfig config = new MseConfigModel.AgentConfig();
        config.setEnableAgent(enableAgentCheckBox.isSelected());
        // Every text is trimmed, so a value typed as all spaces is saved as empty.
        config.setLicenseKey(licenseKeyTextField.getText().trim());
        config.setAppName(appNameTextField.getText().trim());
        config.setMseGovNamespace(namespaceTextField.getText().trim());
        config.setTag(tagTextField.getText().trim());
        config.setRegionId(regionTextField.getText().trim());
        config.setAgentAddress(agentAddressTextField.getText().trim());
        config.setEnableRpcCanary(rpcCanaryCheckBox.isSelected());
        config.setEnableMqCanary(mqCanaryCheckBox.isSelected());
        config.setEnableTagTrace(tagTraceCheckBox.isSelected());
        model.getAgentConfigMap().put(projectName, config);
        // Needed when the model was created here; otherwise it stores back the same instance.
        store.setModel(model);
    }
}
