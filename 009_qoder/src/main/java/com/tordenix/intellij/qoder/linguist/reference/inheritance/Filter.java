/*
 * Three exclusion checks that a resolver consults; a true result skips the class or stops the
 * walk.
 */
package com.tordenix.intellij.qoder.linguist.reference.inheritance;

import com.intellij.psi.PsiClass;

public interface Filter {
    boolean filterClass(PsiClass aClass);
    boolean filterDepth(int depth);
    boolean filterCount(int count);
}
