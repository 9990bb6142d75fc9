// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;

/** Re-checks files; the stand-in host runs no code analysis, so a restart has nothing to do. */
public class DaemonCodeAnalyzer {
    public static DaemonCodeAnalyzer getInstance(Project project) {
        return new com.intellij.codeInsight.daemon.impl.DaemonCodeAnalyzerImpl();
    }

    public void restart() {
    }

    public void restart(PsiFile file) {
    }

    public void setHighlightingEnabled(PsiFile file, boolean value) {
    }
}
