// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A tree change listener told of any change, with the file it happened in. */
public abstract class PsiTreeAnyChangeAbstractAdapter implements PsiTreeChangeListener {
    protected abstract void onChange(PsiFile file);
}
