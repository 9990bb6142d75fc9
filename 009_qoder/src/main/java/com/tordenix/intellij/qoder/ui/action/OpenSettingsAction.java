/*
 * Opens the IDE settings dialog at the CosyConfigurable page for the event's project and sets the
 * action's label from a bundle message on each update. DumbAware keeps it usable while indexing
 * runs, and UpdateInBackground lets update run off the UI thread.
 */
package com.tordenix.intellij.qoder.ui.action;

import com.tordenix.intellij.cosy.ui.config.CosyConfigurable;
import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

import org.jetbrains.annotations.NotNull;

public class OpenSettingsAction extends AnAction implements DumbAware, UpdateInBackground {
    public OpenSettingsAction() {
        super();
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // The project is passed as it is, even when the event has none.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, CosyConfigurable.class);
    }

    @Override
    public void update(@NotNull AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenSettingsAction.text");
        e.getPresentation().setText(text);
    }
}
