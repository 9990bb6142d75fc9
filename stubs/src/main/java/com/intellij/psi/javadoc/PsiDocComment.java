// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.javadoc;

import com.intellij.psi.PsiComment;

public interface PsiDocComment extends PsiComment {
}
