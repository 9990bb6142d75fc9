// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.diff.util;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Paints changes into an editor as range highlighters with the change kind's background. */
public final class DiffDrawUtil {
    private DiffDrawUtil() {
    }

    public static List<RangeHighlighter> createInlineHighlighter(Editor editor, int start, int end, TextDiffType type) {
        TextAttributes attributes = new TextAttributes();
        attributes.setBackgroundColor(type.getColor(editor));
        return Collections.singletonList(editor.getMarkupModel().addRangeHighlighter(start, end,
                HighlighterLayer.SELECTION - 1, attributes, HighlighterTargetArea.EXACT_RANGE));
    }

    public static List<RangeHighlighter> createHighlighter(Editor editor, int startLine, int endLine, TextDiffType type,
                                                           boolean ignored) {
        return new LineHighlighterBuilder(editor, startLine, endLine, type).withIgnored(ignored).done();
    }

    /** Highlights whole lines [startLine, endLine); an empty range marks nothing. */
    public static class LineHighlighterBuilder {
        private final Editor editor;

        private final int startLine;

        private final int endLine;

        private final TextDiffType type;

        private boolean ignored;

        public LineHighlighterBuilder(Editor editor, int startLine, int endLine, TextDiffType type) {
            this.editor = editor;
            this.startLine = startLine;
            this.endLine = endLine;
            this.type = type;
        }

        public LineHighlighterBuilder withIgnored(boolean ignored) {
            this.ignored = ignored;
            return this;
        }

        /**
         * This and the next three options are ignored here, while the platform's builder uses them
         * to change where and how the change is painted.
         */
        public LineHighlighterBuilder withExcludedInEditor(boolean excluded) {
            return this;
        }

        public LineHighlighterBuilder withExcludedInGutter(boolean excluded) {
            return this;
        }

        public LineHighlighterBuilder withHideWithoutLineNumbers(boolean hide) {
            return this;
        }

        public LineHighlighterBuilder withHideStripeMarkers(boolean hide) {
            return this;
        }

        public List<RangeHighlighter> done() {
            List<RangeHighlighter> highlighters = new ArrayList<>();
            Document document = editor.getDocument();
            if (startLine >= endLine || startLine >= document.getLineCount()) {
                return highlighters;
            }
            int start = document.getLineStartOffset(startLine);
            int end = document.getLineEndOffset(Math.min(endLine, document.getLineCount()) - 1);
            TextAttributes attributes = new TextAttributes();
            attributes.setBackgroundColor(ignored ? type.getIgnoredColor(editor) : type.getColor(editor));
            // Adds only one background highlighter, without the gutter and stripe markers the
            // platform's builder also draws.
            highlighters.add(editor.getMarkupModel().addRangeHighlighter(start, end, HighlighterLayer.SELECTION - 1,
                    attributes, HighlighterTargetArea.LINES_IN_RANGE));
            return highlighters;
        }
    }
}
