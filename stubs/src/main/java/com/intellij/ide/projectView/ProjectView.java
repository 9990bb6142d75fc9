// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.ide.projectView;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** The project tree (the host's "Project" tool window, ProjectViewFactory): selecting a file in it is logged. */
public class ProjectView {
    private static final Logger LOG = Logger.getInstance(ProjectView.class);

    private final Project project;

    private ProjectView(Project project) {
        this.project = project;
    }

    public static ProjectView getInstance(Project project) {
        return new ProjectView(project);
    }

    public void select(Object element, VirtualFile file, boolean requestFocus) {
        LOG.info("project view of " + project.getName() + ": select " + (file != null ? file.getPath() : element));
    }
}
