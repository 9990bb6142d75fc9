// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Map;
import java.util.WeakHashMap;

/** One a project; files are plain text elements, directories plain directory elements. */
public final class PsiManagerImpl extends PsiManager {
    private static final Map<Project, PsiManagerImpl> MANAGERS = new WeakHashMap<>();

    private final Project project;

    private PsiManagerImpl(Project project) {
        this.project = project;
    }

    public static synchronized PsiManagerImpl of(Project project) {
        return MANAGERS.computeIfAbsent(project, PsiManagerImpl::new);
    }

    @Override
    public Project getProject() {
        return project;
    }

    @Override
    public PsiFile findFile(VirtualFile file) {
        return file == null || file.isDirectory() ? null : new PsiPlainTextFileImpl(project, file, null);
    }

    @Override
    public PsiDirectory findDirectory(VirtualFile file) {
        return file == null || !file.isDirectory() ? null : new PsiDirectoryImpl(project, file);
    }
}
