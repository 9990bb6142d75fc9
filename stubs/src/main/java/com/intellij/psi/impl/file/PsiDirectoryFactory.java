// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.file;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.impl.PsiDirectoryImpl;

/** Makes the element of a folder. */
public class PsiDirectoryFactory {
    private final Project project;

    private PsiDirectoryFactory(Project project) {
        this.project = project;
    }

    public static PsiDirectoryFactory getInstance(Project project) {
        return new PsiDirectoryFactory(project);
    }

    public PsiDirectory createDirectory(VirtualFile file) {
        return new PsiDirectoryImpl(project, file);
    }
}
