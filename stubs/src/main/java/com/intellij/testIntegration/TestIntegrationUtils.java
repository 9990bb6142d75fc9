// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.testIntegration;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;

public class TestIntegrationUtils {
    /** The outermost class around the element, or the element itself when it is that class. */
    public static PsiClass findOuterClass(PsiElement element) {
        PsiClass result = element instanceof PsiClass ? (PsiClass) element : PsiTreeUtil.getParentOfType(element, PsiClass.class);
        while (result != null) {
            PsiClass outer = PsiTreeUtil.getParentOfType(result, PsiClass.class);
            if (outer == null) {
                return result;
            }
            result = outer;
        }
        return null;
    }
}
