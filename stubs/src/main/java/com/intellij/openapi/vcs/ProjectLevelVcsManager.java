// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.vcs;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

/** Which version control each file of the project is under; the host's git plugin stand-in answers it. */
public abstract class ProjectLevelVcsManager {
    public static ProjectLevelVcsManager getInstance(Project project) {
        return project.getService(ProjectLevelVcsManager.class);
    }

    /** The version control of the file, or null when it is under none. */
    public abstract AbstractVcs getVcsFor(VirtualFile file);
}
