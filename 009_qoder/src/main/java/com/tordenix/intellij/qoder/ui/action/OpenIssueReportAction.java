/*
 * Action that shows the issue report dialog for the event's project, with a localized label set on
 * each update.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.ui.search.generate.IssueReportDialog;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class OpenIssueReportAction extends AnAction implements DumbAware, UpdateInBackground {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // The project is passed as given and may be null when no project is open, because update
        // never disables the action.
        new IssueReportDialog(anActionEvent.getProject()).show();
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenIssueReportAction.text");
        e.getPresentation().setText(text);
    }
}
