// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

import com.intellij.psi.tree.IElementType;
public interface PsiJavaToken extends PsiElement {
    IElementType getTokenType();
}
