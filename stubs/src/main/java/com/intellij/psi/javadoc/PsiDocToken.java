// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiElement;

public interface PsiDocToken extends PsiElement {
}
