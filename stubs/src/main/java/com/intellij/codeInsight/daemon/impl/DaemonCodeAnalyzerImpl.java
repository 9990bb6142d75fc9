// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.openapi.editor.Editor;
import com.intellij.psi.PsiFile;

/** The code analyzer; the stand-in host runs no code analysis, so there is no unresolved reference to import. */
public class DaemonCodeAnalyzerImpl extends DaemonCodeAnalyzerEx {
    public boolean autoImportReferenceAtCursor(Editor editor, PsiFile file) {
        return false;
    }
}
