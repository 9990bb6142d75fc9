// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.List;

/** Collects the fixes offered at an offset; the stand-in host runs no code analysis, so it offers none. */
public class ShowIntentionsPass {
    public static List<HighlightInfo.IntentionActionDescriptor> getAvailableFixes(Editor editor, PsiFile file, int passId, int offset) {
        return new ArrayList<>();
    }
}
