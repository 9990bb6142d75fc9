// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiTypeParameterList extends PsiElement {

    default PsiTypeParameter[] getTypeParameters() {
        return new PsiTypeParameter[0];
    }
}
