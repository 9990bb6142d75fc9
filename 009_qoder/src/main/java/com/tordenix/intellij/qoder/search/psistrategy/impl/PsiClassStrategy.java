/*
 * Maps a class element to its fully qualified name. It assumes the factory only passes PsiClass
 * instances here.
 */
package com.tordenix.intellij.qoder.search.psistrategy.impl;

import com.tordenix.intellij.qoder.search.psistrategy.PsiStrategy;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;

public class PsiClassStrategy implements PsiStrategy{

    @Override
    public String resolveClass(PsiElement psiElement) {

        PsiClass psiClass = (PsiClass)psiElement;

        return psiClass.getQualifiedName();
    }

}
