/*
 * Action that switches local completion on for the event's project via the configuration service,
 * showing a localized label and no icon.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.qoder.service.ConfigService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class LocalCompletionAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {     
        ConfigService.getInstance().configLocalCompletionSwitch(anActionEvent.getProject(), true);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyLocalCompletionAction.text");
        // The icon is cleared on every update, so an icon set when the action is registered is
        // never shown.
        e.getPresentation().setIcon(null);
        e.getPresentation().setText(text);
    }
}
