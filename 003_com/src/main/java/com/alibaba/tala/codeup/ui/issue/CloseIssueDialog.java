/*
 * Confirmation dialog for closing an issue: one localized label, with the OK button relabelled
 * "Close" and given a close icon. It returns no data, so callers only check whether it ended with
 * OK.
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

public class CloseIssueDialog extends DialogWrapper {

    private JPanel mainPanel;

    public CloseIssueDialog(Project project){
        super(project);
        mainPanel = new JPanel(new MigLayout());
        mainPanel.add(new JLabel(TalaResourceBundle.getString("UI.CloseIssueDialog.CloseLabel")));
        setCancelButtonText("Cancel");
        setOKButtonText("Close");
        setOKButtonIcon(TalaIcons.Close);
        // init builds the dialog content through createCenterPanel, so mainPanel must be assigned
        // before this call.
        init();
    }

    @Nullable
    @Override
    protected JComponent createCenterPanel() {
        return mainPanel;
    }
}
