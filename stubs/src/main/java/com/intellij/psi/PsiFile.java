// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.vfs.VirtualFile;

public interface PsiFile extends PsiElement {
    VirtualFile getVirtualFile();

    String getName();

    @Override
    default PsiFile getContainingFile() {
        return this;
    }

    default PsiFile getOriginalFile() {
        return this;
    }

    @Override
    default PsiDirectory getParent() {
        VirtualFile file = getVirtualFile();
        return file == null || file.getParent() == null ? null : PsiManager.getInstance(getProject()).findDirectory(file.getParent());
    }

    /** The file's type as its virtual file detects it; by name where there is none. */
    default FileType getFileType() {
        VirtualFile file = getVirtualFile();
        return file != null ? file.getFileType() : FileTypeManager.getInstance().getFileTypeByFileName(getName());
    }

    default FileViewProvider getViewProvider() {
        return this::getFileType;
    }

    default PsiReference findReferenceAt(int offset) {
        return null;
    }
}
