// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiExpression extends PsiAnnotationMemberValue {
    PsiType getType();
}
