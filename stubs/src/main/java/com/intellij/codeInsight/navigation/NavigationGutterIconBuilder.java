// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.navigation;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.psi.PsiElement;

import javax.swing.Icon;
import java.util.Arrays;
import java.util.Collection;

/** Builds a gutter icon that leads to target elements. */
public class NavigationGutterIconBuilder<T> {
    private final Icon icon;
    private Collection<? extends PsiElement> targets = java.util.Collections.emptyList();
    private String tooltip;

    private NavigationGutterIconBuilder(Icon icon) {
        this.icon = icon;
    }

    public static NavigationGutterIconBuilder<PsiElement> create(Icon icon) {
        return new NavigationGutterIconBuilder<>(icon);
    }

    public NavigationGutterIconBuilder<T> setTargets(PsiElement... targets) {
        this.targets = Arrays.asList(targets);
        return this;
    }

    public NavigationGutterIconBuilder<T> setTooltipText(String tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public RelatedItemLineMarkerInfo<PsiElement> createLineMarkerInfo(PsiElement element) {
        return new RelatedItemLineMarkerInfo<>(element, icon, targets, tooltip);
    }
}
