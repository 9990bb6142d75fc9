/*
 * Shows a suggested rewrite as a floating diff panel beside the edited lines, anchored after the
 * widest line of the affected range. renderFragments maps the diff's relative line numbers onto
 * the document and creates the panel. It adds change highlighters unless the diff is
 * insertion-only, picks an anchor point through getLongestLine and shows the panel. It then puts a
 * placeholder inlay, as wide as the panel, after the end of that widest line. Panels, highlighters
 * and inlays go into the inherited floatingPanels, highlighters and inlays collections.
 */
package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.cosy.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.cosy.editor.render.ComponentInlayKt;
import com.tordenix.intellij.cosy.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.cosy.editor.render.InlayProperties;
import com.tordenix.intellij.cosy.editor.render.InsertedCodeInlayRenderer;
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
     * Single shared instance; the constructor is private, so callers go through INSTANCE.
     */
    public static final SideBySideNesRenderProvider INSTANCE = new SideBySideNesRenderProvider();

    private SideBySideNesRenderProvider() {
        super();
    }

    /**
     * 渲染单个片段
     *
     * @param editor 编辑器对象
     * @param diffResult 差异结果
     * @param item 代码修改项
     */
    @Override
    public void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        // The onlyInsert flag drives three later choices: whether change highlights are drawn,
        // which column anchors the panel, and whether the panel is lifted half a line.
        boolean onlyInsert = isOnlyInsert(diffResult);
        DiffFloatingPanel panel = DiffFloatingPanel.createMultiLineChangePanel(item.getContent(), diffResult, editor, true, onlyInsert);
        // With no panel, nothing is highlighted or recorded for this suggestion.
        if (panel == null) {
            return;
        }
        // 如果存在删除代码，增加修改高亮显示范围
        if (!onlyInsert) {
            List<RangeHighlighter> highlighterList = HighlighterDrawUtil.createMultilineHighlight(editor, diffResult, item);
            highlighters.addAll(highlighterList);
        }
        int editStartLine = item.getEditRange().getStart().getLine();
        int start = editStartLine + diffResult.get(0).getStartLine1();
        int end = editStartLine + diffResult.get(diffResult.size() - 1).getEndLine1();
        // 获取当前编辑器内最长的行，Hint需要显示在这一行的末尾
        Pair<Integer, Integer> longestLine = getLongestLine(editor, new LineRange(start, end));
        LogicalPosition logicalPosition;
        // The widest line's end column is used unless the insertion sits on lines with no text
        // (max column 0) and the panel reports a minimum indent. Then the indent length is used,
        // so an indent of four spaces anchors at column 4.
        if (!onlyInsert || (longestLine.getRight() != 0) || (null == panel.getMinIndent())) {
            logicalPosition = new LogicalPosition(start, longestLine.getRight());
        } else {
            logicalPosition  = new LogicalPosition(start, panel.getMinIndent().length());
        }

        VisualPosition visualPosition = editor.logicalToVisualPosition(logicalPosition);
        Point point = editor.visualPositionToXY(visualPosition);
        if (onlyInsert) {
            // Insertion-only panels are raised by half a line height so they sit between the
            // surrounding lines.
            point.y -= editor.getLineHeight() / 2;
        }
        // The second argument is true only for insertions whose anchor is at least 4 pixels from
        // the editor's left edge.
        panel.showInsideAtPosition(point, onlyInsert && point.x >= 4);
        floatingPanels.add(panel);
        // The placeholder goes on the widest line (getLeft), not on the range's first line.
        addInlayForShowScrollbar(editor, diffResult, longestLine.getLeft(), panel);
    }

    /**
     * 在指定行末尾增加一行占位 Inlay，宽度与浮动面板一致
     * @param editor 编辑器对象
     * @param diffResult 差异结果
     * @param start 起始行号
     * @param panel 浮动面板
     */
    private void addInlayForShowScrollbar(Editor editor, List<LineFragment> diffResult, int start, DiffFloatingPanel panel) {
        // A line index past the document's last line gets no placeholder.
        if (start >= editor.getDocument().getLineCount()) {
            return;
        }
        int offset = editor.getDocument().getLineEndOffset(start);
        InlayProperties properties = new InlayProperties();
        // An empty text field sized to the panel's width and one line height is the inlay's
        // component, so the inlay takes as much horizontal space as the panel.
        EditorTextField editorTextField = new EditorTextField("");
        editorTextField.setPreferredSize(new Dimension(panel.getWidth(), editor.getLineHeight()));
        InsertedCodeInlayRenderer render = new InsertedCodeInlayRenderer(editorTextField, diffResult.get(0));
        Inlay<?> inlay = ComponentInlayKt.addComponentInlayAfterLineEnd(editor, offset, properties, render, false);
        if (inlay == null) {
            // By this point the panel is already shown and stored in floatingPanels, so the
            // exception leaves it in place.
            throw new IllegalStateException("Cannot create inlay");
        }
        render.setInlay(inlay);
        inlays.add(inlay);
    }

    /**
     * 获取当前编辑器指定范围内的最长行内容，返回值为该行的行号以及最大长度
     *
     * @param editor 当前编辑器
     * @param lines 指定待查询范围
     * @return 查询结果
     */
    public static Pair<Integer, Integer> getLongestLine(Editor editor, LineRange lines) {
        Document document = editor.getDocument();
        int totalLineCount = document.getLineCount();
        if (totalLineCount <= lines.start) {
            return Pair.of(lines.start, 0);
        }
        int diffStartLine = lines.start;
        int diffEndLine = lines.end;
        // Seeding from the start line means an empty range (start equal to end) still reports that
        // line and its length.
        int maxColumn = editor.offsetToLogicalPosition(document.getLineEndOffset(diffStartLine)).column;
        int longestLine = diffStartLine;
        for (int i = diffStartLine; i < diffEndLine && i < totalLineCount; i++) {
            int lineEndOffset = document.getLineEndOffset(i);
            int column = editor.offsetToLogicalPosition(lineEndOffset).column;
            if (column > maxColumn) {
                maxColumn = column;
                longestLine = i;
            }
        }
        return Pair.of(longestLine, maxColumn);
    }
}
