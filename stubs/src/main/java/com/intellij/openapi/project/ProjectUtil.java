// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.ide.DataManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.awt.Component;

public class ProjectUtil {
    /** The project of the component's window, else the first open project. */
    public static Project guessCurrentProject(Component component) {
        Project project = (Project) DataManager.getInstance().getDataContext(component).getData("project");
        if (project != null) return project;
        Project[] open = ProjectManager.getInstance().getOpenProjects();
        return open.length > 0 ? open[0] : ProjectManager.getInstance().getDefaultProject();
    }

    public static VirtualFile guessProjectDir(Project project) {
        return project == null || project.getBasePath() == null ? null : LocalFileSystem.getInstance().findFileByPath(project.getBasePath());
    }

    public static Project guessProjectForFile(VirtualFile file) {
        return ProjectLocator.getInstance().guessProjectForFile(file);
    }
}
