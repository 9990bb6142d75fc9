// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.psi.PsiElement;

import java.util.Collection;

/** A line marker provider (codeInsight.lineMarkerProvider) whose markers lead to related elements. */
public abstract class RelatedItemLineMarkerProvider {
    protected void collectNavigationMarkers(PsiElement element, Collection<? super RelatedItemLineMarkerInfo> result) {
    }

}
