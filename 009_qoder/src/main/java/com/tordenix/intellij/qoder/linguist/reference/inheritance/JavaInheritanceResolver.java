/*
 * Collects the classes that are passed directly or declared at top level in Java files, then
 * recursively walks each class's direct supers into one shared set. That set holds the result and
 * also marks visited classes, so the order of additions decides what is walked. An input class
 * appears in the result only if it is also a super of another class.
 */
package com.tordenix.intellij.qoder.linguist.reference.inheritance;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiJavaFile;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class JavaInheritanceResolver implements InheritanceResolver {

    @Override
    public PsiElement[] getSupers(PsiElement[] elements, Filter filter) {
        PsiClass[] classes = collectClasses(elements);
        Set<PsiClass> supers = new HashSet<>();
        for (PsiClass aClass : classes) {
            collectSupers(aClass, 0, filter, supers);
        }

        return supers.toArray(PsiClass[]::new);
    }

    /**
     * The set removes duplicates, for example when a class is passed directly and also through its
     * file.
     */
    private PsiClass[] collectClasses(PsiElement[] elements) {
        Set<PsiClass> aClassSet = new HashSet<>();
        for (PsiElement element : elements) {
            if (element instanceof PsiClass) {
                aClassSet.add((PsiClass) element);
            } else if (element instanceof PsiJavaFile) {
                PsiJavaFile aFile = (PsiJavaFile) element;
                Collections.addAll(aClassSet, aFile.getClasses());
            }
        }
        return aClassSet.toArray(new PsiClass[0]);
    }

    private static void collectSupers(PsiClass aClass, int depth, Filter filter, Set<PsiClass> supers) {
        // Both limits are checked on entry, before this class's supers are added. The count limit
        // therefore stops further walking, but the result can grow past it by one level's
        // additions.
        if (filter.filterDepth(depth) || filter.filterCount(supers.size())) {
            return;
        }

        List<PsiClass> supersToCollect = new ArrayList<>();

        for (PsiClass superClass : aClass.getSupers()) {
            if (filter.filterClass(superClass)) {
                continue;
            }
            // A class is added before any recursion, so one reached by two paths, or through a
            // cycle, is walked only once.
            if (supers.add(superClass)) {
                supersToCollect.add(superClass);
            }
        }

        // Recursion starts only after all of this class's direct supers are recorded. This lets
        // the count check in the deeper calls see them.
        for (PsiClass superClass : supersToCollect) {
            collectSupers(superClass, depth + 1, filter, supers);
        }
    }
}
