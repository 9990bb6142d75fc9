// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

/** A folder of the project as an element. */
public class PsiDirectoryImpl extends UserDataHolderBase implements PsiDirectory {
    private final Project project;

    private final VirtualFile file;

    public PsiDirectoryImpl(Project project, VirtualFile file) {
        this.project = project;
        this.file = file;
    }

    @Override
    public Project getProject() {
        return project;
    }

    public VirtualFile getVirtualFile() {
        return file;
    }

    public String getName() {
        return file.getName();
    }
}
