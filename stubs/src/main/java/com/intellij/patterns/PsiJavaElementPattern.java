// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiElement;

import java.util.function.Predicate;

public abstract class PsiJavaElementPattern<T extends PsiElement, Self extends PsiJavaElementPattern<T, Self>>
        extends PsiElementPattern<T, Self> {
    protected PsiJavaElementPattern(Class<T> type, Predicate<PsiElement> condition) {
        super(type, condition);
    }

    public static class Capture<T extends PsiElement> extends PsiJavaElementPattern<T, Capture<T>> {
        public Capture(Class<T> type) {
            super(type, e -> true);
        }

        private Capture(Class<T> type, Predicate<PsiElement> condition) {
            super(type, condition);
        }

        @Override
        protected Capture<T> with(Class<T> type, Predicate<PsiElement> condition) {
            return new Capture<>(type, condition);
        }
    }
}
