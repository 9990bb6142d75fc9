// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.ex;

import com.intellij.openapi.editor.markup.RangeHighlighter;

public interface RangeHighlighterEx extends RangeHighlighter {
    /** Where the highlighter paints: its range, or whole lines for LINES_IN_RANGE. */
    int getAffectedAreaStartOffset();

    int getAffectedAreaEndOffset();
}
