/*
 * Strategy that derives a class name string from one kind of PSI element.
 */
package com.tordenix.intellij.qoder.search.psistrategy;

import com.intellij.psi.PsiElement;

public interface PsiStrategy {

    String resolveClass(PsiElement element);

}
