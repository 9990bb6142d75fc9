package com.tordenix.intellij.ui;

import com.intellij.openapi.project.Project;

/**
 * The same command dialog, opened from the command list of the machines' command window.
 */
public class AddCommandDirDialog extends AddEditCommandDialog {

    public AddCommandDirDialog(Project project) {
        super(project);
    }

    public AddCommandDirDialog(String command, Project project) {
        super(command, project);
    }
}
