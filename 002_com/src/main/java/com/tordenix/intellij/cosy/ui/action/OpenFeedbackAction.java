/*
 * Opens the feedback page in a browser through CosyBrowserUtil. update only sets the localized
 * label and leaves enablement untouched.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.constants.LingmaUrls;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.tordenix.intellij.cosy.util.CosyBrowserUtil;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class OpenFeedbackAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        // The URL is a fixed LingmaUrls constant rather than anything from the event, so the
        // target is the same in every project.
        CosyBrowserUtil.browse(LingmaUrls.OPEN_FEEDBACK_URL);
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenFeedbackAction.text");
        e.getPresentation().setText(text);
    }
}
