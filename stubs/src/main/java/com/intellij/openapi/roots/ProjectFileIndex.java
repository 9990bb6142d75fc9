// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.roots;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

public class ProjectFileIndex {
    private final Project project;

    private ProjectFileIndex(Project project) {
        this.project = project;
    }

    public static ProjectFileIndex getInstance(Project project) {
        return new ProjectFileIndex(project);
    }

    /** Whether the file is under the project's folder. */
    public boolean isInContent(VirtualFile file) {
        String base = project.getBasePath();
        return base != null && file != null && (file.getPath().equals(base) || file.getPath().startsWith(base + "/"));
    }
}
