/*
 * Lists the caller's namespaces and every controller type, then checks that a namespace is chosen
 * and that the name and image are not blank. On OK it creates the workload synchronously through
 * the cluster service built from the kube config file. The dialog closes only if that call returns
 * without an exception. A failure shows a translated error message and leaves the dialog open so
 * the user can fix the input.
 */
package com.tordenix.intellij.ui;

import com.tordenix.commons.cloudnative.K8sService;
import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.K8sNamespace;
import com.tordenix.intellij.util.ExceptionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.GridLayout;
import java.io.File;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * Creates a workload (a deployment or a stateful set) in a namespace of the cluster the kube config
 * file reaches: one container running the image, in as many replicas as asked for.
 */
public class CreateControllerDialog extends DialogWrapper {
    private final File kubeConfig;
    private final JComboBox<ControllerType> typeComboBox = new JComboBox<>(ControllerType.values());
    private final JComboBox<K8sNamespace> namespaceComboBox = new JComboBox<>();
    private final JTextField nameTextField = new JTextField(30);
    private final JTextField imageTextField = new JTextField(30);
    /**
     * The spinner allows 1 to 100 in steps of 1 and starts at 1; it holds Integer values, which
     * the cast in doOKAction relies on.
     */
    private final JSpinner replicasSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 100, 1));

    public CreateControllerDialog(Project project, File kubeConfig, String clusterName, List<K8sNamespace> namespaces) {
        super(project);
        this.kubeConfig = kubeConfig;
        // An empty list leaves the combo box with no selection, so validation keeps OK blocked.
        namespaces.forEach(namespaceComboBox::addItem);
        setTitle("Create Controller in " + clusterName);
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        // Five fixed rows match the five label and field pairs; adding a sixth pair without
        // raising the row count makes GridLayout add a column instead.
        JPanel panel = new JPanel(new GridLayout(5, 2, 8, 4));
        panel.add(new JLabel("Type:"));
        panel.add(typeComboBox);
        panel.add(new JLabel("Namespace:"));
        panel.add(namespaceComboBox);
        panel.add(new JLabel("Name:"));
        panel.add(nameTextField);
        panel.add(new JLabel("Image:"));
        panel.add(imageTextField);
        panel.add(new JLabel("Replicas:"));
        panel.add(replicasSpinner);
        return panel;
    }

    @Override
    protected ValidationInfo doValidate() {
        // The namespace is checked first because the combo box may be empty.
        if (namespaceComboBox.getSelectedItem() == null) {
            return new ValidationInfo("The namespace is not selected", namespaceComboBox);
        }
        if (StringUtils.isBlank(nameTextField.getText())) {
            return new ValidationInfo("The name is empty", nameTextField);
        }
        if (StringUtils.isBlank(imageTextField.getText())) {
            return new ValidationInfo("The image is empty", imageTextField);
        }
        return null;
    }

    @Override
    protected void doOKAction() {
        try {
            // The name and image are trimmed before use, and the namespace is passed by its name.
            new K8sService(kubeConfig).createController(((K8sNamespace) namespaceComboBox.getSelectedItem()).getName(),
                    (ControllerType) typeComboBox.getSelectedItem(), nameTextField.getText().trim(),
                    imageTextField.getText().trim(), (Integer) replicasSpinner.getValue());
        } catch (Exception e) {
            // Returning here skips the close below, so the user's input stays in place for another
            // try.
            ExceptionUtils.showErrorMessage(ExceptionUtils.translate(e));
            return;
        }
        // The dialog closes only after the workload has been created.
        super.doOKAction();
    }
}
