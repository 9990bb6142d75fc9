// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** A value of an annotation attribute. */
public interface PsiAnnotationMemberValue extends PsiElement {
}
