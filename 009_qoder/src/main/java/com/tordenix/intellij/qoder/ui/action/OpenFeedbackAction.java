/*
 * Action that opens the feedback page in a browser through the plugin's browser helper and labels
 * itself from the resource bundle on each update.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.constants.QoderUrls;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.qoder.util.CosyBrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class OpenFeedbackAction extends AnAction implements DumbAware, UpdateInBackground {
    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        // No project or editor is needed, and update never disables the action, so it behaves the
        // same in any context.
        CosyBrowserUtil.browse(QoderUrls.OPEN_FEEDBACK_URL);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenFeedbackAction.text");
        e.getPresentation().setText(text);
    }
}
