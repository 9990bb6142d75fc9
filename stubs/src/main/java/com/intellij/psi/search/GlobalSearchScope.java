// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.search;

import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.project.Project;

/** Where a search looks: the project's own files, or those and its libraries. */
public class GlobalSearchScope extends SearchScope {
    private final Project project;

    private final boolean withLibraries;

    protected GlobalSearchScope(Project project, boolean withLibraries) {
        this.project = project;
        this.withLibraries = withLibraries;
    }

    public static GlobalSearchScope allScope(Project project) {
        return new GlobalSearchScope(project, true);
    }

    public static GlobalSearchScope projectScope(Project project) {
        return new GlobalSearchScope(project, false);
    }

    public Project getProject() {
        return project;
    }

    public boolean isSearchInLibraries() {
        return withLibraries;
    }

    public boolean contains(VirtualFile file) {
        return true;
    }
}
