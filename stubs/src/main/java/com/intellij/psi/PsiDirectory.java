// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.vfs.VirtualFile;
public interface PsiDirectory extends PsiElement {
    VirtualFile getVirtualFile();

    PsiDirectory findSubdirectory(String name);

    PsiDirectory createSubdirectory(String name);

    PsiFile findFile(String name);
}
