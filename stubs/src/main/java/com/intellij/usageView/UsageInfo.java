// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.usageView;

import com.intellij.psi.PsiElement;

/** A found place: an element and a range in it. */
public class UsageInfo {
    private final PsiElement element;
    private final int startOffset;
    private final int endOffset;

    public UsageInfo(PsiElement element, int startOffset, int endOffset) {
        this.element = element;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    public PsiElement getElement() {
        return element;
    }
}
