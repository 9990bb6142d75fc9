/*
 * Supplies a status-bar popup entry that only shows a localized title: update disables it and sets
 * its text, and performing it does nothing.
 */
package com.tordenix.intellij.qoder.ui.statusbar;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CosyCompletionTitleDisplayAction extends AnAction implements DumbAware, UpdateInBackground {
    @Override
    public void update(@NotNull AnActionEvent e) {
        // Disabling the presentation on every update keeps the entry greyed out and unclickable,
        // so it acts as a heading rather than a command.
        Presentation templatePresentation = e.getPresentation();
        templatePresentation.setEnabled(false);
        templatePresentation.setText(CosyBundle.message("statusbar.popup.completion.setting.title"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // Disabled title entry; nothing to perform.
    }
}
