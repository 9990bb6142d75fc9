/*
 * Shows an inline edit suggestion as a floating diff panel beside the lines it changes.
 * renderFragments builds the panel and highlights the replaced lines unless the diff only inserts.
 * It anchors the panel at the end of the longest original line in the edited range. It then adds a
 * placeholder inlay so the editor's content width covers the panel. The panel, highlighters and
 * inlay are stored in the base class collections.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.ui.ineditordiff.ComponentInlayKt;
import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.qoder.ui.ineditordiff.InlayProperties;
import com.tordenix.intellij.qoder.editor.render.InsertedCodeInlayRenderer;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.VisualPosition;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.ui.EditorTextField;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

public class SideBySideNesRenderProvider extends BaseNesRenderProvider {
    /**
     * One shared instance, because the constructor is private.
     */
    public static final SideBySideNesRenderProvider INSTANCE = new SideBySideNesRenderProvider();

    private SideBySideNesRenderProvider() {
    }

    @Override
    public void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        boolean onlyInsert = isOnlyInsert(diffResult);

        DiffFloatingPanel panel = DiffFloatingPanel.createMultiLineChangePanel(item.getContent(), diffResult, editor, true, onlyInsert);
        // A null panel means nothing is drawn, and no highlighters or inlays are added.
        if (panel == null) {
            return;
        }

        if (!onlyInsert) {
            List<RangeHighlighter> highlighterList = HighlighterDrawUtil.createMultilineHighlight(editor, diffResult, item);
            highlighters.addAll(highlighterList);
        }

        int editStartLine = item.getEditRange().getStart().getLine();
        int start = editStartLine + diffResult.get(0).getStartLine1();
        int end = editStartLine + diffResult.get(diffResult.size() - 1).getEndLine1();
        Pair<Integer, Integer> longestLine = getLongestLine(editor, new LineRange(start, end));

        // A pure insertion over lines whose longest end column is 0 anchors at the panel's minimum
        // indent instead. For example, an indent of four spaces gives column 4.
        LogicalPosition logicalPosition =
                (onlyInsert && longestLine.getRight() == 0 && null != panel.getMinIndent()) ?
                        new LogicalPosition(start, panel.getMinIndent().length()) :
                        new LogicalPosition(start, longestLine.getRight());
        VisualPosition visualPosition = editor.logicalToVisualPosition(logicalPosition);
        Point point = editor.visualPositionToXY(visualPosition);
        // An insertion panel is moved up by half a line height.
        if (onlyInsert) {
            // align insert panel to target line
            point.y -= editor.getLineHeight() / 2;
        }
        // The second argument is true only for an insertion whose anchor is at least 4 pixels from
        // the left edge.
        panel.showInsideAtPosition(point, onlyInsert && point.x >= 4);
        floatingPanels.add(panel);

        addInlayForShowScrollbar(editor, diffResult, longestLine.getLeft(), panel);
    }

    /**
     * adding the insert panel cause the scrollbar may not appear. To ensure that it appears,
     * it is necessary to add an inlay as a placeholder at the end.
     */
    private void addInlayForShowScrollbar(Editor editor, List<LineFragment> diffResult, int start, DiffFloatingPanel panel) {
        // The check skips the inlay when getLongestLine fell back to a line past the end of the
        // document.
        if (start < editor.getDocument().getLineCount()) {
            int offset = editor.getDocument().getLineEndOffset(start);
            InlayProperties properties = new InlayProperties();
            EditorTextField editorTextField = new EditorTextField("");
            // The inlay is as wide as the panel and one line high, so the editor's content width
            // and horizontal scrollbar cover the panel.
            editorTextField.setPreferredSize(
                    new Dimension(panel.getWidth(), editor.getLineHeight()));
            InsertedCodeInlayRenderer render = new InsertedCodeInlayRenderer(editorTextField, diffResult.get(0));

            Inlay<?> inlay = ComponentInlayKt.addComponentInlayAfterLineEnd(editor, offset, properties, render, false);
            if (inlay == null) {
                // A failed inlay raises an exception, so nothing is added to inlays.
                throw new IllegalStateException("Cannot create inlay");
            }
            // The renderer needs a reference back to its own inlay, which exists only after
            // creation.
            render.setInlay(inlay);

            inlays.add(inlay);
        }
    }

    public static Pair<Integer, Integer> getLongestLine(Editor editor, LineRange lineRange) {
        Document document = editor.getDocument();
        int totalLineCount = document.getLineCount();
        if (totalLineCount <= lineRange.start) {
            return Pair.of(lineRange.start, 0);
        }

        int diffStartLine = lineRange.start;
        int diffEndLine = lineRange.end;
        // Seeding with the start line's column means an empty range, where end is not above start,
        // still reports that line.
        int maxColumn = editor.offsetToLogicalPosition(document.getLineEndOffset(diffStartLine)).column;
        int longestLine = diffStartLine;

        for (int i = diffStartLine; i < diffEndLine && i < totalLineCount; i++) {
            int lineEndOffset = document.getLineEndOffset(i);
            int column = editor.offsetToLogicalPosition(lineEndOffset).column;
            // A strict comparison keeps the earliest of several equally long lines.
            if (column > maxColumn) {
                maxColumn = column;
                longestLine = i;
            }
        }

        return Pair.of(longestLine, maxColumn);
    }

}
