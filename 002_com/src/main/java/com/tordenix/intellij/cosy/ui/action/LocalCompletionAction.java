/*
 * Menu action that switches local completion through ConfigService for the current project, with a
 * fixed label and no icon.
 */
package com.tordenix.intellij.cosy.ui.action;

import com.tordenix.intellij.cosy.service.ConfigService;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import org.jetbrains.annotations.NotNull;

public class LocalCompletionAction extends AnAction implements DumbAware, UpdateInBackground {

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        // The flag is always passed as true, so this action only ever turns the switch on; the
        // project from the event may be null.
        ConfigService.getInstance().configLocalCompletionSwitch(anActionEvent.getProject(), true);
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("action.CosyLocalCompletionAction.text");
        // The icon is cleared on every update, so no check mark ever shows, whatever the current
        // state.
        e.getPresentation().setIcon(null);
        e.getPresentation().setText(text);
    }
}
