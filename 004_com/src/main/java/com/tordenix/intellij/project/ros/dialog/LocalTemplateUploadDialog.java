package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.ros.RosUtils;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.project.ProjectUtil;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.util.ui.JBUI;

import java.awt.Dimension;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LocalTemplateUploadDialog extends DialogWrapper {
    private JTextField templateNameTextField;
    private JLabel templateNameLabel;
    private JLabel templateDescriptionLabel;
    private JPanel panel;
    private JTextArea descriptionTextArea;
    private JLabel uploadStatusLabel;

    private String fileSuffix;

    private String fileName;

    private String filePath;

    private String folderPath;

    private boolean isUploaded;

    private Object templateId;

    private String templateName;

    private String rootPath() {
        Project project = ProjectUtil.guessCurrentProject(this.panel);
        return project.getBasePath();
    }

    public LocalTemplateUploadDialog(@Nullable Project project, String templateName, String fileSuffix) {
        super(project);
        setupUI();

        setTitle("Upload Local Template");
        panel.setPreferredSize(JBUI.size(400, 150));

        this.templateNameTextField.setText(templateName);
        this.templateNameLabel.setText("Name: ");
        this.templateNameLabel.setToolTipText("The template name can contain Numbers, letters (case sensitive), hyphens, underscores, and must begin with a number or letter and be no more than 255 characters long.");
        this.templateNameLabel.setPreferredSize(JBUI.size(100, 25));
        this.templateDescriptionLabel.setText("Description: ");
        this.templateDescriptionLabel.setToolTipText("The maximum length is 209 characters.");
        this.templateDescriptionLabel.setPreferredSize(JBUI.size(100, 25));
        this.templateNameTextField.setPreferredSize(JBUI.size(200, 25));
        this.descriptionTextArea.setPreferredSize(JBUI.size(200, 75));
        this.uploadStatusLabel.setPreferredSize(JBUI.size(380, 0));

        this.fileName = templateName;
        this.fileSuffix = fileSuffix;

        if (this.fileSuffix.endsWith("json")) {
            this.folderPath = rootPath() + File.separator + "JSON";
            this.filePath = rootPath() + File.separator + "JSON" + File.separator + templateName + "." + fileSuffix;
        } else {
            this.folderPath = rootPath() + File.separator + "YAML";
            this.filePath = rootPath() + File.separator + "YAML" + File.separator + templateName + "." + fileSuffix;
        }

        setOKButtonText("OK");
        setCancelButtonText("Cancel");

        init();
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        String fileName = this.templateNameTextField.getText();
        List<ValidationInfo> validates = new ArrayList<>();
        if (StringUtils.isBlank(fileName)) {
            validates.add(new ValidationInfo("template name is empty", templateNameTextField));
        }
        return validates;
    }

    public Map<String, Object> upload() {
        VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(this.filePath);
        assert virtualFile != null;
        FileDocumentManager.getInstance().saveAllDocuments();

        RosWindowActions.refresh(folderPath, null);

        String templateDescription = this.descriptionTextArea.getText();
        templateName = this.templateNameTextField.getText();
        String templateBody = RosUtils.readTemplate(this.filePath);

        this.uploadStatusLabel.setText("Uploading template ... ...");
        return RosWindowActions.upload(templateName, templateBody, templateDescription);
    }

    @Override
    protected void doOKAction() {
        if (getOKAction().isEnabled()) {
            Map<String, Object> uploadResultMap = upload();
            this.templateId = uploadResultMap.get("TemplateId");
            if (uploadResultMap.get("TemplateId") != null) {
                this.uploadStatusLabel.setText("Upload completed!");
                PluginUtils.stat(EventTypeEnum.ROS_Templates_Upload);
                this.isUploaded = true;
                // wait for 2s
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                close(0);
            } else {
                this.uploadStatusLabel.setText("<html> " + uploadResultMap.get("Message").toString() + " </html>");
                this.isUploaded = false;
            }
        }
    }

    public boolean isUploaded() {
        return this.isUploaded;
    }

    public String uploadedTemplateId() {
        return this.templateId.toString();
    }

    public String uploadedTemplateName() {
        return this.templateName;
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return this.panel;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void setupUI() {
        panel = new JPanel();
        panel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel1, new GridConstraints(0, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        templateNameLabel = new JLabel();
        templateNameLabel.setText("Name:");
        panel1.add(templateNameLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        templateNameTextField = new JTextField();
        panel1.add(templateNameTextField, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(150, -1), null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 2, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel2, new GridConstraints(1, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        templateDescriptionLabel = new JLabel();
        templateDescriptionLabel.setText("Description:");
        panel2.add(templateDescriptionLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel2.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        descriptionTextArea = new JTextArea();
        panel3.add(descriptionTextArea, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_WANT_GROW, null, new Dimension(150, 50), null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel.add(panel4, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        uploadStatusLabel = new JLabel();
        uploadStatusLabel.setText("");
        panel4.add(uploadStatusLabel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return panel;
    }

}
