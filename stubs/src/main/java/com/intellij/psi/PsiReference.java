// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
public interface PsiReference {
    PsiReference[] EMPTY_ARRAY = new PsiReference[0];

    PsiElement getElement();

    PsiElement resolve();

    default boolean isSoft() {
        return false;
    }

    default TextRange getRangeInElement() {
        return new TextRange(0, getElement().getTextLength());
    }
}
