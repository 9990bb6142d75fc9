package com.tordenix.intellij.qoder.editor.render;

import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.markup.HighlighterLayer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;

import java.util.Collections;
import java.util.List;

/**
 * Tints the characters [start, end) of the editor with the diff type's colour, above the
 * selection layer by the given priority.
 */
public class InlineHighlighterBuilder {
    private final Editor editor;

    private final int start;

    private final int end;

    private final TextDiffType type;

    private int layerPriority;

    public InlineHighlighterBuilder(Editor editor, int start, int end, TextDiffType type) {
        this.editor = editor;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    public InlineHighlighterBuilder withLayerPriority(int layerPriority) {
        this.layerPriority = layerPriority;
        return this;
    }

    public List<RangeHighlighter> done() {
        if (start >= end) {
            return Collections.emptyList();
        }
        TextAttributes attributes = new TextAttributes();
        attributes.setBackgroundColor(type.getColor(editor));
        return Collections.singletonList(editor.getMarkupModel().addRangeHighlighter(start, end,
                HighlighterLayer.SELECTION + layerPriority, attributes, HighlighterTargetArea.EXACT_RANGE));
    }
}
