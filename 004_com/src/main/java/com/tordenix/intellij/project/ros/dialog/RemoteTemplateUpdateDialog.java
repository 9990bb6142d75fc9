/*
 * Prefills the name and description and requires a non-blank name. On OK it sends the id, the new
 * name and description, and the body it was given. The dialog closes only when the result is
 * Boolean.TRUE and otherwise stays open with a message. After show(), callers check isUpdated()
 * and read the new name and description through the getters.
 */
package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.intellij.core.EventTypeEnum;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.tordenix.intellij.util.PluginUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renames a remote ROS template or changes its description; the template body is sent again as it
 * is.
 */
public class RemoteTemplateUpdateDialog extends DialogWrapper {
    private final JPanel panel = new JPanel(new BorderLayout(0, 8));
    private final JTextField nameTextField = new JTextField();
    private final JTextArea descriptionTextArea = new JTextArea(4, 30);
    private final JLabel statusLabel = new JLabel();
    private final String templateId;
    /**
     * Kept only so the update can send the body back unchanged.
     */
    private final String templateBody;
    /**
     * Set only after the cloud accepted the update; it stays false on cancel and on failure.
     */
    private boolean updated;

    public RemoteTemplateUpdateDialog(@Nullable Project project, String templateName, String templateId,
                                      String templateDescription, String templateBody) {
        super(project);
        this.templateId = templateId;
        this.templateBody = templateBody;
        setTitle("Update Remote Template");
        nameTextField.setText(templateName);
        descriptionTextArea.setText(templateDescription);
        JPanel fields = new JPanel(new GridLayout(0, 1, 0, 4));
        fields.add(new JLabel("Name:"));
        fields.add(nameTextField);
        fields.add(new JLabel("Description:"));
        panel.add(fields, BorderLayout.NORTH);
        panel.add(new JScrollPane(descriptionTextArea), BorderLayout.CENTER);
        panel.add(statusLabel, BorderLayout.SOUTH);
        init();
    }

    @NotNull
    @Override
    protected List<ValidationInfo> doValidateAll() {
        List<ValidationInfo> validates = new ArrayList<>();
        // Only the name is checked, so an empty description is allowed.
        if (StringUtils.isBlank(nameTextField.getText())) {
            validates.add(new ValidationInfo("template name is empty", nameTextField));
        }
        return validates;
    }

    /**
     * Closes only when the cloud took the update; otherwise its message is shown.
     */
    @Override
    protected void doOKAction() {
        Object result = RosWindowActions.update(templateId, getNewName(), getNewDescription(), templateBody);
        // equals() on Boolean.TRUE also handles a null result, which falls through to the last
        // branch.
        if (Boolean.TRUE.equals(result)) {
            updated = true;
            // The usage event is recorded only for a successful update.
            PluginUtils.stat(EventTypeEnum.ROS_Templates_Update);
            super.doOKAction();
        } else if (result instanceof Map) {
            // The text under the "Message" key is shown, for example a map with Message "X" shows
            // X; a missing key shows "null". The dialog stays open so the user can edit and try
            // again.
            statusLabel.setText("<html>" + ((Map<?, ?>) result).get("Message") + "</html>");
        } else {
            statusLabel.setText("The template was not updated");
        }
    }

    public boolean isUpdated() {
        return updated;
    }

    public String getNewName() {
        return nameTextField.getText();
    }

    public String getNewDescription() {
        return descriptionTextArea.getText();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }
}
