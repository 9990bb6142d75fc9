// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.impl.PsiManagerImpl;

/** The project's PSI: a plain file element over each file's text (the stand-in parses no language). */
public abstract class PsiManager {
    private final java.util.List<PsiTreeChangeListener> treeChangeListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    public static PsiManager getInstance(Project project) {
        return PsiManagerImpl.of(project);
    }

    public abstract Project getProject();

    public abstract PsiFile findFile(VirtualFile file);

    public abstract PsiDirectory findDirectory(VirtualFile file);

    public void addPsiTreeChangeListener(PsiTreeChangeListener listener) {
        treeChangeListeners.add(listener);
    }
}
