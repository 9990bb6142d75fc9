/*
 * Reads the template by id in the constructor, on the calling thread, and fills a two-column grid
 * with label and value pairs. The dialog is read-only, so it offers only an OK button.
 */
package com.tordenix.intellij.project.ros.dialog;

import com.tordenix.commons.ros.RosTemplate;
import com.tordenix.intellij.project.ros.RosWindowActions;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import java.awt.GridLayout;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows a remote ROS template's id, name and description, or why they could not be read.
 */
public class RemoteTemplatePropertiesDialog extends DialogWrapper {
    private final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));

    public RemoteTemplatePropertiesDialog(@Nullable Project project, String templateName, String templateId) {
        super(project);
        setTitle("Properties of " + templateName);
        Object template = RosWindowActions.get(templateId);
        // get() returns an Object: a template when the read worked, and otherwise a value whose
        // string form is shown as the reason.
        if (template instanceof RosTemplate) {
            RosTemplate rosTemplate = (RosTemplate) template;
            add("Template ID:", rosTemplate.getTemplateId());
            add("Name:", rosTemplate.getTemplateName());
            add("Description:", rosTemplate.getTemplateDescription());
        } else {
            add("Template ID:", templateId);
            // The reason is wrapped in html so long text wraps inside the label; a null result
            // shows as the text "null".
            panel.add(new JLabel("<html>" + template + "</html>"));
        }
        init();
    }

    private void add(String label, String value) {
        panel.add(new JLabel(label));
        // A null value becomes an empty label so each label keeps a value cell beside it in the
        // grid.
        panel.add(new JLabel(value == null ? "" : value));
    }

    @NotNull
    @Override
    protected Action[] createActions() {
        return new Action[]{getOKAction()};
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return panel;
    }
}
