/*
 * The constructor lays out one label-and-field row per setting. resetEditorFrom copies the run
 * configuration's container model into the widgets, and applyEditorTo validates the widgets and
 * writes them back. Both methods cast the configuration's deploy model to EdasContainerModel, so
 * they work only with a configuration whose model has that type. createEditor hands the platform
 * the single panel that the constructor filled.
 */
package com.tordenix.intellij.runner.edas.container;

import com.tordenix.intellij.model.edas.container.EdasApplicationType;
import com.tordenix.intellij.model.edas.container.EdasArtifactBuildType;
import com.tordenix.intellij.model.edas.container.EdasContainerModel;
import com.intellij.openapi.options.ConfigurationException;
import com.intellij.openapi.options.SettingsEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The local microservice container's settings: what runs in it (a Jar, a War in Tomcat, an HSF
 * package or an image), where the package comes from, and the container's entry point, command,
 * mounts, environment, ports and JVM / program arguments.
 */
public class EdasContainerSettingsEditor extends SettingsEditor<EdasContainerRunConfiguration> {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JComboBox<EdasApplicationType> applicationTypeComboBox = new JComboBox<>(EdasApplicationType.values());
    private final JComboBox<EdasArtifactBuildType> buildTypeComboBox = new JComboBox<>(EdasArtifactBuildType.values());
    private final JTextField artifactTextField = new JTextField();
    private final JTextField imageTextField = new JTextField();
    private final JTextField entrypointTextField = new JTextField();
    private final JTextField commandTextField = new JTextField();
    private final JTextField bindMountsTextField = new JTextField();
    private final JTextField environmentsTextField = new JTextField();
    private final JTextField bindPortsTextField = new JTextField();
    private final JTextField vmOptionsTextField = new JTextField();
    private final JTextField programArgsTextField = new JTextField();

    public EdasContainerSettingsEditor(EdasContainerRunConfiguration configuration) {
        // Zero rows with two columns lets the grid add one row for each label and field pair, with
        // 4-pixel gaps between them. Placing the form at NORTH of the BorderLayout keeps it at its
        // preferred height instead of stretching it.
        JPanel form = new JPanel(new GridLayout(0, 2, 4, 4));
        row(form, "应用类型", applicationTypeComboBox);
        row(form, "构建方式", buildTypeComboBox);
        row(form, "部署包路径", artifactTextField);
        row(form, "镜像", imageTextField);
        row(form, "Entrypoint", entrypointTextField);
        row(form, "Command", commandTextField);
        row(form, "目录挂载 (host:container, 空格分隔)", bindMountsTextField);
        row(form, "环境变量 (k=v, 分号分隔)", environmentsTextField);
        row(form, "端口映射 (空格分隔)", bindPortsTextField);
        row(form, "JVM 参数", vmOptionsTextField);
        row(form, "程序参数", programArgsTextField);
        panel.add(form, BorderLayout.NORTH);
    }

    /**
     * The label must be added before its field: the grid fills left to right, so swapping the two
     * calls would put the labels in the right column.
     */
    private static void row(JPanel form, String label, JComponent field) {
        form.add(new JLabel(label));
        form.add(field);
    }

    @Override
    protected void resetEditorFrom(EdasContainerRunConfiguration configuration) {
        EdasContainerModel model = (EdasContainerModel) configuration.getDeployModel();
        // A null type or build type in the model leaves its combo on the current item, which in a
        // fresh editor is the enum's first constant.
        if (model.getApplicationType() != null) {
            applicationTypeComboBox.setSelectedItem(model.getApplicationType());
        }
        if (model.getBuildType() != null) {
            buildTypeComboBox.setSelectedItem(model.getBuildType());
        }
        // A null text from the model leaves the field empty, because JTextComponent.setText treats
        // null as empty.
        artifactTextField.setText(model.getArtifactFilePath());
        imageTextField.setText(model.getImageIdOrName());
        entrypointTextField.setText(model.getEntrypoint());
        commandTextField.setText(model.getCommand());
        bindMountsTextField.setText(model.getBindMounts());
        environmentsTextField.setText(model.getEnvironments());
        bindPortsTextField.setText(model.getBindPorts());
        vmOptionsTextField.setText(model.getVmOptions());
        programArgsTextField.setText(model.getProgramArgs());
    }

    @Override
    protected void applyEditorTo(EdasContainerRunConfiguration configuration) throws ConfigurationException {
        EdasApplicationType type = (EdasApplicationType) applicationTypeComboBox.getSelectedItem();
        // For the image type only the image name is required. For any other type, a null selection
        // included, the package path is required only when the build type is USE_FILE, so a Jar
        // with another build type and a blank path passes. The check runs before any setter, so a
        // rejected edit leaves the model untouched.
        if (type == EdasApplicationType.IMAGE ? imageTextField.getText().trim().isEmpty()
                : buildTypeComboBox.getSelectedItem() == EdasArtifactBuildType.USE_FILE && artifactTextField.getText().trim().isEmpty()) {
            // The message asks for the image or for the package path, matching the branch that
            // failed.
            throw new ConfigurationException(type == EdasApplicationType.IMAGE ? "请填写镜像" : "请填写部署包路径");
        }
        EdasContainerModel model = (EdasContainerModel) configuration.getDeployModel();
        model.setApplicationType(type);
        model.setBuildType((EdasArtifactBuildType) buildTypeComboBox.getSelectedItem());
        // Every field is stored trimmed, the unchecked ones too, so a field holding only spaces is
        // saved as an empty string.
        model.setArtifactFilePath(artifactTextField.getText().trim());
        model.setImageIdOrName(imageTextField.getText().trim());
        model.setEntrypoint(entrypointTextField.getText().trim());
        model.setCommand(commandTextField.getText().trim());
        model.setBindMounts(bindMountsTextField.getText().trim());
        model.setEnvironments(environmentsTextField.getText().trim());
        model.setBindPorts(bindPortsTextField.getText().trim());
        model.setVmOptions(vmOptionsTextField.getText().trim());
        model.setProgramArgs(programArgsTextField.getText().trim());
    }

    @Override
    protected JComponent createEditor() {
        return panel;
    }
}
