// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight;

import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.openapi.editor.Document;

/** One problem that code analysis found in a document: where it starts, what it says, how severe it is. */
public final class CodeSmellInfo {
    private final Document document;
    private final String description;
    private final int startLine;
    private final int startColumn;
    private final HighlightSeverity severity;

    public CodeSmellInfo(Document document, String description, int startLine, int startColumn, HighlightSeverity severity) {
        this.document = document;
        this.description = description;
        this.startLine = startLine;
        this.startColumn = startColumn;
        this.severity = severity;
    }

    public Document getDocument() {
        return document;
    }

    public String getDescription() {
        return description;
    }

    public int getStartLine() {
        return startLine;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }
}
