package com.tordenix.intellij.qoder.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiMethod;

/**
 * Java-only questions about PSI, kept apart so that other IDEs never load Java PSI classes.
 */
public class JavaPsiUtils {

    private JavaPsiUtils() {
    }

    /**
     * Methods that get no hint: constructors and methods without a body.
     */
    public static boolean isInvalidJavaMethod(PsiElement element) {
        if (!(element instanceof PsiMethod)) {
            return true;
        }
        PsiMethod method = (PsiMethod) element;
        return method.isConstructor() || !method.getText().contains("{");
    }

    /**
     * JDK classes that every class inherits or uses, which inheritance lookups skip.
     */
    public static boolean isCommonType(String qualifiedName) {
        return qualifiedName.startsWith("java.") || qualifiedName.startsWith("javax.");
    }
}
