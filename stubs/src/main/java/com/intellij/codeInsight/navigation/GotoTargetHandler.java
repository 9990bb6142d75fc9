// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.psi.PsiElement;

import java.util.List;

/** Navigation from a source element to its targets. */
public abstract class GotoTargetHandler {
    /** A source element, its targets and any extra actions offered beside them. */
    public static class GotoData {
        public final PsiElement source;
        public PsiElement[] targets;
        public final List<?> additionalActions;
        public boolean isCanceled;

        public GotoData(PsiElement source, PsiElement[] targets, List<?> additionalActions) {
            this.source = source;
            this.targets = targets;
            this.additionalActions = additionalActions;
        }
    }
}
