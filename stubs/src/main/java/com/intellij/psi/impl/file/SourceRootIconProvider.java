// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.file;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;

import javax.swing.Icon;

/** Icons of project folders; the stand-in host marks no source roots, so every folder gets the folder icon. */
public final class SourceRootIconProvider {
    private SourceRootIconProvider() {
    }

    public static Icon getDirectoryIcon(VirtualFile file, Project project) {
        return AllIcons.Nodes.Folder;
    }
}
