/*
 * Resolves a method to the qualified name of the class that directly contains it.
 */
package com.tordenix.intellij.qoder.search.psistrategy.impl;

import com.tordenix.intellij.qoder.search.psistrategy.PsiStrategy;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;
import com.intellij.psi.impl.java.stubs.index.JavaMethodNameIndex;

public class PsiMethodStrategy implements PsiStrategy{

    @Override
    public String resolveClass(PsiElement psiElement) {

        JavaMethodNameIndex.getInstance().getAllKeys(psiElement.getProject());

        PsiMethod psiMethod = (PsiMethod)psiElement;

        PsiElement parent = psiMethod.getParent();

        // Only a direct PsiClass parent is accepted. Any other parent, or no parent, gives null,
        // and getQualifiedName can itself return null.
        if(parent != null && parent instanceof PsiClass){

            PsiClass parentClass = (PsiClass)parent;

            return parentClass.getQualifiedName();

        }else{

            return null;
        }

    }

}
