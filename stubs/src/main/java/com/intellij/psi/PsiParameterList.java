// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiParameterList extends PsiElement {
    PsiParameter[] getParameters();

    PsiParameter getParameter(int index);

    default boolean isEmpty() {
        return getParameters().length == 0;
    }
}
