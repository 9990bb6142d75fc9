// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.project;

import com.intellij.openapi.vfs.VirtualFile;

public class ProjectLocator {
    private static final ProjectLocator INSTANCE = new ProjectLocator();

    public static ProjectLocator getInstance() {
        return INSTANCE;
    }

    /** The open project whose folder holds the file. */
    public Project guessProjectForFile(VirtualFile file) {
        if (file == null) return null;
        String path = file.getPath();
        for (Project p : ProjectManager.getInstance().getOpenProjects()) {
            String base = p.getBasePath();
            if (base != null && (path.equals(base) || path.startsWith(base + "/"))) return p;
        }
        return null;
    }
}
