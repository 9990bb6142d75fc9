/*
 * Opens the IDE settings dialog on the AccountConfigurable page for the project of the triggering
 * event.
 */
package com.tordenix.intellij.action;

import com.tordenix.intellij.config.AccountConfigurable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.options.ShowSettingsUtil;
import com.intellij.openapi.project.Project;

public class PreferencesAction extends BaseAction {
    @Override
    public void actionPerformed(AnActionEvent e) {
        Project project = e.getProject();
        // Passing the configurable class selects which settings page the dialog shows.
        ShowSettingsUtil.getInstance().showSettingsDialog(project,
                AccountConfigurable.class);
    }
}
