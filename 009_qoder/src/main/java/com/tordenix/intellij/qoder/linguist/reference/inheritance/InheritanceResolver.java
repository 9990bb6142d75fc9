/*
 * Contract for finding the super types of elements under a filter.
 */
package com.tordenix.intellij.qoder.linguist.reference.inheritance;

import com.intellij.psi.PsiElement;

public interface InheritanceResolver {
    PsiElement[] getSupers(PsiElement[] elements, Filter filter);
}
