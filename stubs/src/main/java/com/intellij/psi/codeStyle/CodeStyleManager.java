// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.codeStyle;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

/** Formatting; the stand-in keeps the text as written. */
public class CodeStyleManager {
    public static CodeStyleManager getInstance(Project project) {
        return new CodeStyleManager();
    }

    public PsiElement reformat(PsiElement element) {
        return element;
    }
}
