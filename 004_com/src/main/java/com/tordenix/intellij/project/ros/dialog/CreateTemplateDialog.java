/*
 * Modal dialog that asks for a template name and a JSON or YAML type, then creates the matching
 * local template file under the project's JSON or YAML folder. Before doOKAction runs,
 * DialogWrapper calls doValidateAll and stops on any error; that method rejects blank names and
 * names whose target file already exists. doOKAction then records the file name with its suffix
 * and calls RosWindowActions.create, which also opens the file. The outcome is kept in two fields
 * that the caller reads through isCreated and createdFileFullName after the dialog closes. The
 * combo box items are compared by their display text, so those two strings also act as the type
 * keys.
 */
package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.intellij.project.ros.RosUtils;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CreateTemplateDialog extends DialogWrapper {

    private JTextField fileNameTextField;
    private JPanel fileNamePanel;
    private JPanel fileTypePanel;
    private JLabel fileNameLabel;
    private JLabel fileTypeLabel;
    private JPanel panel;
    private JComboBox<String> fileTypeComboBox;

    /**
     * Stays false unless doOKAction ran and create succeeded. Read through isCreated.
     */
    private boolean createResult = false;
    /**
     * Set in doOKAction before creation is attempted, so it holds a name even when creation fails.
     * It stays null if the dialog is cancelled.
     */
    private String createdFileNameAndSuffix;

    /**
     * Display texts of the two combo items, also used as type keys in doValidateAll and
     * doOKAction, so changing a text changes the matching in both places.
     */
    public final String rosJsonAction = "Alibaba Cloud ROS JSON Template";
    public final String rosYamlAction = "Alibaba Cloud ROS YAML Template";


    /**
     * initialization ComboBox
     */
    private void jComboBoxData() {
        // Format type list
        fileTypeComboBox.addItem(rosJsonAction);
        // JSON is added first, so it is the initial selection.
        fileTypeComboBox.addItem(rosYamlAction);
    }

    /**
     * Get the root path of the current project
     */
    private String rootPath() {
        // The project is guessed from the panel's component context rather than taken from the
        // constructor argument.
        Project project = ProjectUtil.guessCurrentProject(panel);
        return project.getBasePath();
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        String fileName = fileNameTextField.getText();
        List<ValidationInfo> validates = new ArrayList<>();
        // Errors are collected rather than returned early, so every failed check is reported
        // together.
        if (StringUtils.isBlank(fileName)) {
            validates.add(new ValidationInfo("the template name cannot be empty", fileNameTextField));
        }
        // The constructor fills the combo box, so a selection exists here.
        String fileType = Objects.requireNonNull(fileTypeComboBox.getSelectedItem()).toString();
        String filePath;
        // For example, base path "/p", name "demo" and the JSON item give "/p/JSON/demo.json", the
        // same path RosWindowActions.create builds.
        if (fileType.equals(rosJsonAction)) {
            // the full path to the file  .json
            filePath = rootPath() + File.separator + "JSON" + File.separator + fileName + ".json";
        } else {
            // the full path to the file  .yaml
            filePath = rootPath() + File.separator + "YAML" + File.separator + fileName + ".yaml";
        }
        // File name don't allow duplicate
        if (RosUtils.checkFileExisted(filePath)) {
            // Attaching the message to the text field makes the dialog show it next to that field.
            validates.add(new ValidationInfo("the template name already exists", fileNameTextField));
        }
        return validates;
    }

    @Override
    protected void doOKAction() {
        // Proceeds only while the Cancel action is enabled.
        if (getCancelAction().isEnabled()) {
            String fileName = fileNameTextField.getText();
            String rosActionText = Objects.requireNonNull(fileTypeComboBox.getSelectedItem()).toString();
            Project project = ProjectUtil.guessCurrentProject(panel);

            // Any selection other than the JSON text is treated as YAML.
            if (rosActionText.equals(rosJsonAction)) {
                createdFileNameAndSuffix = fileName + ".json";
                // A null template body and a false overwrite flag are passed, unlike the download
                // flow, which passes true.
                createResult = RosWindowActions.create(rootPath(), fileName, "json", project, null, false);
            } else {
                createdFileNameAndSuffix = fileName + ".yaml";
                createResult = RosWindowActions.create(rootPath(), fileName, "yaml", project, null, false);
            }
            //The pop-up window exits
            this.close(0);
        }
    }

    /**
     * Whether the template file was created
     */
    public boolean isCreated() {
        // Only meaningful after the dialog has closed.
        return createResult;
    }

    public String createdFileFullName() {
        return createdFileNameAndSuffix;
    }


    public CreateTemplateDialog(@Nullable Project project) {
        super(project);
        //The construction method initializes the UI component
        $$$setupUI$$$();
        this.setTitle("Create Local Template");

        // Needs the combo box created by $$$setupUI$$$ on the line above.
        jComboBoxData();

        // init must come last, because it builds the dialog by calling createCenterPanel, which
        // returns the panel made in $$$setupUI$$$.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }

    /**
     * Builds the dialog's component tree.
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // Two-row grid: row 0 holds the name label and text field, and row 1 holds the type label
        // and combo box, each row spanning both columns.
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(2, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        fileNamePanel = new JPanel();
        fileNamePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(fileNamePanel, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        fileNameTextField = new JTextField();
        // Preferred width 150 with height -1, leaving the height to the layout's default.
        fileNamePanel.add(fileNameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null, 0, false));
        fileNameLabel = new JLabel();
        fileNameLabel.setText("File Name: ");
        fileNamePanel.add(fileNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        fileTypePanel = new JPanel();
        fileTypePanel.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(fileTypePanel, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        fileTypeLabel = new JLabel();
        fileTypeLabel.setText("File Type:");
        fileTypePanel.add(fileTypeLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        fileTypeComboBox = new JComboBox<>();
        fileTypePanel.add(fileTypeComboBox, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        // Returns the same root panel that createCenterPanel returns.
        return panel;
    }

}
