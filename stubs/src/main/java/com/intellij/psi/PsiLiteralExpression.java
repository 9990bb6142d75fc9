// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi;

public interface PsiLiteralExpression extends PsiExpression {

    Object getValue();
}
