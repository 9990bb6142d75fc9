/*
 * Action that only shows a localized title and stays disabled, so it reads as a heading rather
 * than a command.
 */
package com.tordenix.intellij.cosy.ui.statusbar;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

/**
 * DumbAware keeps it visible during indexing, and UpdateInBackground lets update run off the UI
 * thread, which suits it because update only sets text.
 */
public class CosyCompletionTitleDisplayAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation pr = e.getPresentation();
        pr.setEnabled(false);
        pr.setText(CosyBundle.message("statusbar.popup.completion.setting.title"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // do nothing
    }
}
