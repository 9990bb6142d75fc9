// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** The host injects no language into another, so every element stands in its own top-level file. */
public class InjectedLanguageManager {
    private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

    public static InjectedLanguageManager getInstance(Project project) {
        return INSTANCE;
    }

    public PsiFile getTopLevelFile(PsiElement element) {
        return element.getContainingFile();
    }

    public TextRange injectedToHost(PsiElement element, TextRange range) {
        return range;
    }
}
