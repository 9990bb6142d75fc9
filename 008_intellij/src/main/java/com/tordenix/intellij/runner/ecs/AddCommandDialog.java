/*
 * Shows a small modal dialog with one text area for a command, and enables OK only while that text
 * is not blank. createCenterPanel builds the layout, runs volidateCommand once for the empty
 * starting text, and then reruns it on every document change. doOKAction reads the text and hands
 * it to createCommand. A DeployException is shown later in an error dialog, and the dialog closes
 * whether or not the call failed.
 */
package com.tordenix.intellij.runner.ecs;

import com.tordenix.commons.exception.DeployException;
import com.tordenix.intellij.util.ExecutionUtils;
import com.tordenix.intellij.util.StringUtils;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;
import com.intellij.openapi.ui.Messages;
import com.intellij.ui.DocumentAdapter;
import com.intellij.util.ui.JBUI;

import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Document;

import org.jetbrains.annotations.Nullable;

@Deprecated
public class AddCommandDialog extends DialogWrapper {

    private JTextArea textAreaCommand;
    private JPanel panel;

    private String regionId;

    /**
     * init() comes last because DialogWrapper.init builds the UI through createCenterPanel, so the
     * title and resizability must already be set.
     */
    protected AddCommandDialog(@Nullable Project project, String regionId) {
        super(project);
        this.setTitle("Add Command");
        this.setResizable(false);
        this.regionId = regionId;
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        panel.setPreferredSize(JBUI.size(330, 100));

        textAreaCommand = new JTextArea();
        textAreaCommand.setFont(new Font("command", Font.PLAIN, 14));
        // A weight of 1,1 with BOTH fill lets the text area fill the whole 330x100 panel, minus
        // the insets.
        panel.add(textAreaCommand, new GBC(0, 0).setInsets(10, 5, 10, 5).setFill(GridBagConstraints.BOTH).setWeight(1, 1));

        // The document listener fires only on later edits, so this first call disables OK for the
        // initially empty text area.
        volidateCommand();

        Document doc = textAreaCommand.getDocument();
        doc.addDocumentListener(new DocumentAdapter() {
            @Override
            protected void textChanged(DocumentEvent e) {
                volidateCommand();
            }
        });

        return panel;
    }

    /**
     * OK is enabled exactly when StringUtils.isBlank reports false for the current text; typing
     * then deleting everything disables it again.
     */
    private void volidateCommand() {
        if (StringUtils.isBlank(textAreaCommand.getText())) {
            setOKActionEnabled(false);
        } else {

            setOKActionEnabled(true);
        }
    }

    private void createCommand(String cmd) throws DeployException {
        //TODO add command
    }

    @Override
    protected void doOKAction() {
        String cmd = textAreaCommand.getText();
        try {
            createCommand(cmd);
        } catch (DeployException e1) {
            // The error dialog is queued with invokeLater rather than shown inline, so the OK
            // handling below still runs.
            ExecutionUtils.invokeLater(() -> Messages.showErrorDialog(e1.getMessage(), "Error"));
        }

        // Runs even after a DeployException, so the dialog always closes once OK is pressed.
        super.doOKAction();
    }

}
