/*
 * Chooses the title by whether a command was passed in, and blocks OK while the text is blank.
 * After the dialog closes, the caller reads the text through getCommandTextArea().
 */
package com.tordenix.intellij.ui;

import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.ValidationInfo;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import java.awt.BorderLayout;

/**
 * Asks for the text of a saved command: empty to add one, filled in to edit one. The command must
 * not be blank.
 */
public class AddEditCommandDialog extends DialogWrapper {
    private final JTextArea commandTextArea = new JTextArea(8, 50);

    public AddEditCommandDialog(Project project) {
        // Passing null puts the dialog in add mode, with an empty text area and the "Add Command"
        // title.
        this(null, project);
    }

    public AddEditCommandDialog(String command, Project project) {
        super(project);
        // setText(null) leaves the area empty, so the add path needs no special case.
        commandTextArea.setText(command);
        setTitle(command == null ? "Add Command" : "Edit Command");
        init();
    }

    @Override
    protected JComponent createCenterPanel() {
        // This is called from init(), so the text area already holds the command when it is
        // placed.
        JPanel panel = new JPanel(new BorderLayout(0, 4));
        panel.add(new JLabel("Command:"), BorderLayout.NORTH);
        panel.add(new JScrollPane(commandTextArea), BorderLayout.CENTER);
        return panel;
    }

    @Override
    protected ValidationInfo doValidate() {
        if (StringUtils.isBlank(commandTextArea.getText())) {
            return new ValidationInfo("The command is empty", commandTextArea);
        }
        return null;
    }

    /**
     * The caller gets the area itself and reads its text untrimmed.
     */
    public JTextArea getCommandTextArea() {
        return commandTextArea;
    }
}
