/*
 * Non-interactive title entry: update disables the action and takes its text from a CosyBundle
 * key, so it shows as a label.
 */
package com.tordenix.intellij.cosy.ui.statusbar;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class CosyNextTitleDisplayAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void update(@NotNull AnActionEvent e) {
        Presentation pr = e.getPresentation();
        // Disabling on every update keeps the action from being invoked, which is why
        // actionPerformed has nothing to do.
        pr.setEnabled(false);
        pr.setText(CosyBundle.message("action.CosyNextTitleDisplayAction.text"));
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent e) {
        // do nothing
    }
}
