// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.openapi.util.TextRange;
public interface PsiReference {
    PsiElement getElement();

    PsiElement resolve();

    default TextRange getRangeInElement() {
        return new TextRange(0, getElement().getTextLength());
    }
}
