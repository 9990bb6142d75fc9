/*
 * Opens the IDE settings dialog directly on the plugin's CosyConfigurable page, while update
 * supplies only the localized label.
 */
package com.tordenix.intellij.cosy.ui.action;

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

    @Override
    public void actionPerformed(@NotNull final AnActionEvent anActionEvent) {
        Project project = anActionEvent.getProject();
        // The project is passed as found and may be null when no project is in context; the
        // configurable class picks which settings page opens first.
        ShowSettingsUtil.getInstance().showSettingsDialog(project, CosyConfigurable.class);
    }

    @Override
    public void update(@NotNull final AnActionEvent e) {
        String text = CosyBundle.message("action.CosyOpenSettingsAction.text");
        e.getPresentation().setText(text);
    }
}
