/*
 * Finds a class name for a PSI element by delegating to the strategy that matches the element's
 * kind. It returns null for unsupported kinds.
 */
package com.tordenix.intellij.qoder.search.psistrategy;

import com.intellij.psi.PsiElement;

public class PsiElementParser {

    private PsiStrategy psiStrategy;

    public String resolveClass(PsiElement psiElement){

        psiStrategy = PsiStrategyFactory.getInstance().getFactoryByClass(psiElement);

        if (psiStrategy == null){
            return null;
        }
        return psiStrategy.resolveClass(psiElement);
    }

}
