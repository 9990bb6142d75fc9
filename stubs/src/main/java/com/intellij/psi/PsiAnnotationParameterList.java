// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** The attributes of an annotation. */
public interface PsiAnnotationParameterList extends PsiElement {
    PsiNameValuePair[] getAttributes();
}
