// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.project.Project;
import com.intellij.util.Processor;

public class DaemonCodeAnalyzerEx extends DaemonCodeAnalyzer {
    /** Visits the document's highlights; the stand-in host runs no code analysis, so there are none. */
    public static boolean processHighlights(Document document, Project project, HighlightSeverity minSeverity,
                                            int startOffset, int endOffset, Processor<? super HighlightInfo> processor) {
        return true;
    }
}
