/*
 * Shows an issue-report dialog for the current project, while update only sets the localized
 * label.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.ui.search.generate.IssueReportDialog;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class OpenIssueReportAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        // A new dialog is built on every click; the project from the event may be null and is
        // passed on as is.
        IssueReportDialog issueReportDialog = new IssueReportDialog(anActionEvent.getProject());
        issueReportDialog.show();
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenIssueReportAction.text");
        e.getPresentation().setText(text);
    }
}
