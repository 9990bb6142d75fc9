// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.psi.PsiFile;

/** Decides whether an intention is offered in a file. */
public interface IntentionActionFilter {
    boolean accept(IntentionAction intentionAction, PsiFile file);
}
