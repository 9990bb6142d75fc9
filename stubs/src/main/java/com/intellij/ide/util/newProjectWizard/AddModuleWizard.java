// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.util.newProjectWizard;

import com.intellij.openapi.project.Project;
import com.intellij.projectImport.ProjectImportProvider;

/** The wizard importing a build file into a project. The host asks nothing of an import: it has no steps. */
public class AddModuleWizard {
    private final String filePath;

    public AddModuleWizard(Project project, String filePath, ProjectImportProvider... providers) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStepCount() {
        return 0;
    }

    /** A wizard without steps is done at once. */
    public boolean showAndGet() {
        return true;
    }
}
