// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.daemon.impl;

import com.intellij.codeInsight.intention.IntentionAction;
import com.intellij.lang.annotation.HighlightSeverity;

/** A problem or highlight found in a range of a file. */
public class HighlightInfo {
    private final HighlightSeverity severity;

    private final int startOffset;

    private final int endOffset;

    private final String description;

    private final String text;

    public HighlightInfo(HighlightSeverity severity, int startOffset, int endOffset, String description, String text) {
        this.severity = severity;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
        this.description = description;
        this.text = text;
    }

    public HighlightSeverity getSeverity() {
        return severity;
    }

    public int getStartOffset() {
        return startOffset;
    }

    public int getEndOffset() {
        return endOffset;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }

    /** A fix offered for the highlight. */
    public static class IntentionActionDescriptor {
        private final IntentionAction action;

        public IntentionActionDescriptor(IntentionAction action) {
            this.action = action;
        }

        public IntentionAction getAction() {
            return action;
        }
    }
}
