// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.projectWizard;

import com.intellij.openapi.project.Project;

/** A new project or module wizard's context: the open project a module is added to, or null for a new project. */
public class WizardContext {
    private final Project project;

    public WizardContext(Project project) {
        this.project = project;
    }

    public Project getProject() {
        return project;
    }
}
