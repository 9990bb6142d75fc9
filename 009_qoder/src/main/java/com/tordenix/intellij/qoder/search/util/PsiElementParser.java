/*
 * Resolves a class for a PSI element by asking PsiStrategyFactory for a strategy that matches the
 * element and delegating to it. It returns null when no strategy matches.
 */
package com.tordenix.intellij.qoder.search.util;

import com.tordenix.intellij.qoder.search.psistrategy.PsiStrategy;
import com.tordenix.intellij.qoder.search.psistrategy.PsiStrategyFactory;
import com.intellij.psi.PsiElement;

/**
 * Psi片段解析
 */
public class PsiElementParser {

    /**
     * Replaced on every resolveClass call with the strategy chosen for that element.
     */
    private PsiStrategy psiStrategy;

    public String resolveClass(PsiElement psiElement) {
        psiStrategy = PsiStrategyFactory.getInstance().getFactoryByClass(psiElement);
        if (psiStrategy == null) {
            return null;
        }

        return psiStrategy.resolveClass(psiElement);

    }
}
