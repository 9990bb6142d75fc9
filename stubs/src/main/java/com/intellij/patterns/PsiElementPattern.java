// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.patterns;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Arrays;
import java.util.function.Predicate;

/** Conditions on an element, its text, its parents and the leaves next to it. */
public abstract class PsiElementPattern<T extends PsiElement, Self extends PsiElementPattern<T, Self>>
        implements ElementPattern<T> {
    private final Class<T> type;

    private final Predicate<PsiElement> condition;

    protected PsiElementPattern(Class<T> type, Predicate<PsiElement> condition) {
        this.type = type;
        this.condition = condition;
    }

    protected abstract Self with(Class<T> type, Predicate<PsiElement> condition);

    protected Self where(Predicate<PsiElement> extra) {
        return with(type, condition.and(extra));
    }

    @Override
    public boolean accepts(Object o) {
        return type.isInstance(o) && condition.test((PsiElement) o);
    }

    public Self withText(String text) {
        return where(e -> text.equals(e.getText()));
    }

    public Self withText(ElementPattern<String> text) {
        return where(e -> text.accepts(e.getText()));
    }

    public Self afterLeaf(String... texts) {
        return afterLeaf(PlatformPatterns.psiElement().where(e -> Arrays.asList(texts).contains(e.getText())));
    }

    public Self afterLeaf(ElementPattern<?> pattern) {
        return where(e -> pattern.accepts(prevLeaf(e)));
    }

    public Self beforeLeaf(String... texts) {
        return where(e -> {
            PsiElement next = nextLeaf(e);
            return next != null && Arrays.asList(texts).contains(next.getText());
        });
    }

    /**
     * Whitespace and comments are passed over here even when skip does not accept them; in the
     * platform, only skip decides which leaves are passed over.
     */
    public Self afterLeafSkipping(ElementPattern<?> skip, ElementPattern<?> pattern) {
        return where(e -> {
            PsiElement leaf = prevLeaf(e);
            while (leaf != null && skip.accepts(leaf)) {
                leaf = prevLeaf(leaf);
            }
            return pattern.accepts(leaf);
        });
    }

    public Self withSuperParent(int level, Class<? extends PsiElement> parentType) {
        return where(e -> {
            PsiElement parent = e;
            for (int i = 0; i < level && parent != null; i++) {
                parent = parent.getParent();
            }
            return parentType.isInstance(parent);
        });
    }

    public Self and(ElementPattern<?> pattern) {
        return where(pattern::accepts);
    }

    public Self andOr(ElementPattern<?>... patterns) {
        return where(e -> Arrays.stream(patterns).anyMatch(p -> p.accepts(e)));
    }

    /** The leaf before the element, past whitespace and comments. */
    static PsiElement prevLeaf(PsiElement element) {
        // Only whitespace and comments are passed over, so afterLeaf and beforeLeaf here can land
        // on empty or error leaves, which the platform skips.
        PsiElement leaf = element;
        do {
            leaf = step(leaf, true);
        } while (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment);
        return leaf;
    }

    static PsiElement nextLeaf(PsiElement element) {
        PsiElement leaf = element;
        do {
            leaf = step(leaf, false);
        } while (leaf instanceof PsiWhiteSpace || leaf instanceof PsiComment);
        return leaf;
    }

    private static PsiElement step(PsiElement element, boolean back) {
        PsiElement current = element;
        while (current != null) {
            PsiElement sibling = back ? current.getPrevSibling() : current.getNextSibling();
            if (sibling != null) {
                return back ? PsiTreeUtil.getDeepestLast(sibling) : PsiTreeUtil.getDeepestFirst(sibling);
            }
            current = current.getParent();
        }
        return null;
    }

    public static class Capture<T extends PsiElement> extends PsiElementPattern<T, Capture<T>> {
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
