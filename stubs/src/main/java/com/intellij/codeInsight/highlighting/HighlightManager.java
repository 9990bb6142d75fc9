// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.codeInsight.highlighting;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;

import java.util.Collection;

/** Adds highlights to an editor's markup. */
public class HighlightManager {
    private static final HighlightManager INSTANCE = new HighlightManager();

    /**
     * One instance serves every project here, unlike the platform's per-project service.
     */
    public static HighlightManager getInstance(Project project) {
        return INSTANCE;
    }

    /**
     * hideByTextChange is ignored, while the platform removes such highlights when the text
     * changes.
     */
    public void addRangeHighlight(Editor editor, int startOffset, int endOffset, TextAttributes attributes,
                                  boolean hideByTextChange, Collection<RangeHighlighter> outHighlighters) {
        RangeHighlighter highlighter = editor.getMarkupModel().addRangeHighlighter(startOffset, endOffset,
                HighlighterLayer.SELECTION - 1, attributes, HighlighterTargetArea.EXACT_RANGE);
        if (outHighlighters != null) outHighlighters.add(highlighter);
    }
}
