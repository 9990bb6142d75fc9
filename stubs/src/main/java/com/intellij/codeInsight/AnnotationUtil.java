// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.psi.PsiAnnotation;
import com.intellij.psi.PsiModifierListOwner;

import java.util.Collection;

/** Annotation look-ups on a declaration (the stand-in PSI holds no hierarchy, so the flags look at the declaration itself). */
public class AnnotationUtil {
    public static final int CHECK_HIERARCHY = 0x01;
    public static final int CHECK_TYPE = 0x02;
    public static final int CHECK_EXTERNAL = 0x04;
    public static final int CHECK_INFERRED = 0x08;

    public static boolean isAnnotated(PsiModifierListOwner owner, Collection<String> annotationNames, int flags) {
        if (owner == null) {
            return false;
        }
        for (PsiAnnotation annotation : owner.getAnnotations()) {
            if (annotationNames.contains(annotation.getQualifiedName())) {
                return true;
            }
        }
        return false;
    }
}
