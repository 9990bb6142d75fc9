// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

/** An array value of an annotation attribute: {a, b}. */
public interface PsiArrayInitializerMemberValue extends PsiAnnotationMemberValue {
    PsiAnnotationMemberValue[] getInitializers();
}
