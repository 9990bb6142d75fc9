/*
 * Uses a variable's declared type, not its owner. A field declared List<String> gives
 * "java.util.List<java.lang.String>" when the type resolves.
 */
package com.tordenix.intellij.qoder.search.psistrategy.impl;

import com.tordenix.intellij.qoder.search.psistrategy.PsiStrategy;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiVariable;

public class PsiVariableStrategy implements PsiStrategy{

    @Override
    public String resolveClass(PsiElement psiElement) {

        PsiVariable psiVariable = (PsiVariable)psiElement;

        return psiVariable.getType().getCanonicalText();

    }

}
