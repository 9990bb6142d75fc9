// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Collection;

/** A gutter icon that leads to related elements. */
public class RelatedItemLineMarkerInfo<T extends PsiElement> extends LineMarkerInfo<T> {
    private final Collection<? extends PsiElement> targets;
    private final String tooltip;

    public RelatedItemLineMarkerInfo(T element, Icon icon, Collection<? extends PsiElement> targets, String tooltip) {
        super(element, icon);
        this.targets = targets;
        this.tooltip = tooltip;
    }

    public Collection<? extends PsiElement> getTargets() {
        return targets;
    }

    public String getTooltip() {
        return tooltip;
    }
}
