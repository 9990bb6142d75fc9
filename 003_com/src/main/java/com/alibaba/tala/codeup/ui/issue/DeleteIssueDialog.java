/*
 * Confirmation dialog for deleting an issue, showing one localized message with a localized title,
 * Cancel and Delete buttons and a delete icon on OK. Callers act only on whether it ended with OK.
 */
package com.alibaba.tala.codeup.ui.issue;

import com.alibaba.tala.codeup.core.TalaResourceBundle;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.DialogWrapper;

import icons.TalaIcons;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.jetbrains.annotations.Nullable;

public class DeleteIssueDialog extends DialogWrapper {

    private JPanel mainPanel;

    public DeleteIssueDialog(Project project){
        super(project);
        mainPanel = new JPanel(new MigLayout());
        mainPanel.add(new JLabel(TalaResourceBundle.getString("UI.DeleteIssueDialog.Label")));
        // Unlike CloseIssueDialog, the button texts here come from the resource bundle, so the
        // keys must exist there exactly as written.
        setCancelButtonText(TalaResourceBundle.getString("UI.DeleteIssueDialog.CancelBuntton"));
        setOKButtonText(TalaResourceBundle.getString("UI.DeleteIssueDialog.DeleteBuntton"));
        setTitle(TalaResourceBundle.getString("UI.DeleteIssueDialog.Title"));
        setOKButtonIcon(TalaIcons.Delete);
        // Runs last so mainPanel is ready when init asks createCenterPanel for it.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }
}
