// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.psi.util;

import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Walks the element tree through each element's parent and children. */
public final class PsiTreeUtil {
    private PsiTreeUtil() {
    }

    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type) {
        return getParentOfType(element, type, true);
    }

    /**
     * Walks on past a PsiFile to its parents, unlike the IDE, which gives null once it reaches a
     * file without a match.
     */
    public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> type, boolean strict) {
        PsiElement current = element == null || !strict ? element : element.getParent();
        while (current != null && !type.isInstance(current)) {
            current = current.getParent();
        }
        return type.cast(current);
    }

    public static PsiElement getDeepestFirst(PsiElement element) {
        PsiElement current = element;
        while (current.getFirstChild() != null) {
            current = current.getFirstChild();
        }
        return current;
    }

    public static PsiElement getDeepestLast(PsiElement element) {
        PsiElement current = element;
        while (current.getLastChild() != null) {
            current = current.getLastChild();
        }
        return current;
    }

    public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (element != null) {
            collect(element, type, found);
        }
        return found;
    }

    /** The first element of one of the types below the element, depth first. */
    @SafeVarargs
    public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... types) {
        if (element == null) {
            return null;
        }
        for (PsiElement child : element.getChildren()) {
            for (Class<? extends T> type : types) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
            T found = findChildOfAnyType(child, types);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T extends PsiElement> void collect(PsiElement element, Class<T> type, List<T> found) {
        for (PsiElement child : element.getChildren()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            collect(child, type, found);
        }
    }
}
