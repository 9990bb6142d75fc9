// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.psi.PsiFile;

/** Decides whether a highlight is shown in a file. */
public interface HighlightInfoFilter {
    boolean accept(HighlightInfo highlightInfo, PsiFile file);
}
