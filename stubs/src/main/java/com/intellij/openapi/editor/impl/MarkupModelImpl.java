// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.impl;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.RangeMarker;
import com.intellij.openapi.editor.ex.MarkupModelEx;
import com.intellij.openapi.editor.ex.RangeHighlighterEx;
import com.intellij.openapi.editor.impl.event.MarkupModelListener;
import com.intellij.openapi.editor.markup.CustomHighlighterRenderer;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.editor.markup.HighlighterTargetArea;
import com.intellij.openapi.editor.markup.MarkupEditorFilter;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.UserDataHolderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Highlighters over range markers of one document; listeners (the editors that draw them) hear of each change. */
public class MarkupModelImpl extends UserDataHolderBase implements MarkupModelEx {
    private final Document document;
    private final List<Highlighter> highlighters = new CopyOnWriteArrayList<>();
    private final List<MarkupModelListener> listeners = new CopyOnWriteArrayList<>();

    public MarkupModelImpl(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    @Override
    public RangeHighlighter addRangeHighlighter(int startOffset, int endOffset, int layer, TextAttributes textAttributes, HighlighterTargetArea targetArea) {
        Highlighter h = new Highlighter(document.createRangeMarker(startOffset, endOffset), layer, textAttributes, targetArea);
        highlighters.add(h);
        for (MarkupModelListener l : listeners) l.afterAdded(h);
        return h;
    }

    @Override
    public RangeHighlighter addLineHighlighter(int line, int layer, TextAttributes textAttributes) {
        if (line < 0 || line >= Math.max(document.getLineCount(), 1)) return null;
        return addRangeHighlighter(document.getLineStartOffset(line), document.getLineEndOffset(line), layer, textAttributes,
                HighlighterTargetArea.LINES_IN_RANGE);
    }

    /**
     * Unlike the platform, which makes a highlighter that keeps following its line through edits,
     * this stub adds a plain range highlighter over the line's current offsets.
     */
    @Override
    public RangeHighlighter addPersistentLineHighlighter(int lineNumber, int layer, TextAttributes textAttributes) {
        return addLineHighlighter(lineNumber, layer, textAttributes);
    }

    @Override
    public RangeHighlighter[] getAllHighlighters() {
        highlighters.removeIf(h -> !h.isValid());
        return highlighters.toArray(RangeHighlighter.EMPTY_ARRAY);
    }

    @Override
    public void removeHighlighter(RangeHighlighter rangeHighlighter) {
        rangeHighlighter.dispose();
    }

    @Override
    public void removeAllHighlighters() {
        for (Highlighter h : highlighters) h.dispose();
    }

    @Override
    public void addMarkupModelListener(Disposable parentDisposable, MarkupModelListener listener) {
        listeners.add(listener);
        Disposer.register(parentDisposable, () -> listeners.remove(listener));
    }

    /**
     * Reports a change to a listener as a removal followed by an addition of the same highlighter,
     * where the platform instead calls the listener's attributesChanged.
     */
    private void changed(Highlighter h) {
        for (MarkupModelListener l : listeners) {
            l.beforeRemoved(h);
            l.afterAdded(h);
        }
    }

    final class Highlighter extends UserDataHolderBase implements RangeHighlighterEx {
        private final RangeMarker marker;
        private final int layer;
        private final TextAttributes attributes;
        private final HighlighterTargetArea area;
        private GutterIconRenderer gutterIconRenderer;
        private CustomHighlighterRenderer customRenderer;
        private MarkupEditorFilter editorFilter = MarkupEditorFilter.EMPTY;
        private Object errorStripeTooltip;

        Highlighter(RangeMarker marker, int layer, TextAttributes attributes, HighlighterTargetArea area) {
            this.marker = marker;
            this.layer = layer;
            this.attributes = attributes;
            this.area = area;
        }

        @Override
        public Document getDocument() {
            return document;
        }

        @Override
        public int getStartOffset() {
            return marker.getStartOffset();
        }

        @Override
        public int getEndOffset() {
            return marker.getEndOffset();
        }

        @Override
        public boolean isValid() {
            return marker.isValid();
        }

        @Override
        public void dispose() {
            if (!marker.isValid()) return;
            for (MarkupModelListener l : listeners) l.beforeRemoved(this);
            marker.dispose();
            highlighters.remove(this);
        }

        @Override
        public int getLayer() {
            return layer;
        }

        @Override
        public HighlighterTargetArea getTargetArea() {
            return area;
        }

        @Override
        public TextAttributes getTextAttributes() {
            return attributes;
        }

        @Override
        public GutterIconRenderer getGutterIconRenderer() {
            return gutterIconRenderer;
        }

        @Override
        public void setGutterIconRenderer(GutterIconRenderer renderer) {
            gutterIconRenderer = renderer;
            changed(this);
        }

        @Override
        public CustomHighlighterRenderer getCustomRenderer() {
            return customRenderer;
        }

        @Override
        public void setCustomRenderer(CustomHighlighterRenderer renderer) {
            customRenderer = renderer;
            changed(this);
        }

        MarkupEditorFilter getEditorFilter() {
            return editorFilter;
        }

        @Override
        public void setEditorFilter(MarkupEditorFilter filter) {
            editorFilter = filter;
        }

        /**
         * Nothing in this stub ever assigns the tooltip, so this always returns null.
         */
        @Override
        public Object getErrorStripeTooltip() {
            return errorStripeTooltip;
        }

        @Override
        public int getAffectedAreaStartOffset() {
            int start = getStartOffset();
            return area == HighlighterTargetArea.LINES_IN_RANGE && document.getTextLength() > 0
                    ? document.getLineStartOffset(document.getLineNumber(start)) : start;
        }

        @Override
        public int getAffectedAreaEndOffset() {
            int end = getEndOffset();
            return area == HighlighterTargetArea.LINES_IN_RANGE && document.getTextLength() > 0
                    ? document.getLineEndOffset(document.getLineNumber(end)) : end;
        }

        @Override
        public String toString() {
            return "RangeHighlighter[" + getStartOffset() + ", " + getEndOffset() + "]";
        }
    }
}
