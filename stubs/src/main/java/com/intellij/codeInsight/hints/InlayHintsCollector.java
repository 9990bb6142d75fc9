// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.hints;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiElement;

/** Looks at one element of the file's tree and puts its hints into the sink. */
public interface InlayHintsCollector {
    /** Whether the host goes on to the next element. */
    boolean collect(PsiElement element, Editor editor, InlayHintsSink sink);
}
