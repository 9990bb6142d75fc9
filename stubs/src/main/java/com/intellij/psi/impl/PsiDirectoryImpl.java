// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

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

    public PsiDirectory findSubdirectory(String name) {
        VirtualFile child = file.findChild(name);
        return child == null || !child.isDirectory() ? null : new PsiDirectoryImpl(project, child);
    }

    /** Creates the folder on disk. */
    public PsiDirectory createSubdirectory(String name) {
        Path dir = file.toNioPath().resolve(name);
        try {
            // Succeeds when the folder already exists, unlike the platform, which rejects an
            // existing subdirectory with IncorrectOperationException.
            Files.createDirectories(dir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new PsiDirectoryImpl(project, LocalFileSystem.getInstance().findFileByPath(dir.toString()));
    }

    public PsiFile findFile(String name) {
        VirtualFile child = file.findChild(name);
        return child == null || child.isDirectory() ? null : PsiManager.getInstance(project).findFile(child);
    }
}
