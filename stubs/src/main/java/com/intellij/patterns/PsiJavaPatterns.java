// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

public class PsiJavaPatterns extends StandardPatterns {
    public static PsiJavaElementPattern.Capture<PsiElement> psiElement() {
        return new PsiJavaElementPattern.Capture<>(PsiElement.class);
    }

    public static <T extends PsiElement> PsiJavaElementPattern.Capture<T> psiElement(Class<T> type) {
        return new PsiJavaElementPattern.Capture<>(type);
    }
}
