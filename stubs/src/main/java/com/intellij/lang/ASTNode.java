// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang;

import com.intellij.psi.PsiElement;

/** A node of a file's syntax tree. */
public interface ASTNode {
    PsiElement getPsi();

    default <T extends PsiElement> T getPsi(Class<T> type) {
        return type.cast(getPsi());
    }
}
