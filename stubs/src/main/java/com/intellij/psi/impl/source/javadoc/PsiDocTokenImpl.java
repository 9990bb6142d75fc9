// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.impl.source.javadoc;

import com.intellij.psi.PsiElement;
import com.intellij.openapi.util.UserDataHolderBase;
import com.intellij.psi.javadoc.PsiDocToken;

public abstract class PsiDocTokenImpl extends UserDataHolderBase implements PsiDocToken {
    public abstract PsiElement getTreeParent();
}
