/*
 * Renders a rewrite suggestion as a floating DiffFloatingPanel over the editor. renderFragments
 * picks the layout with the inherited isOnlyInsert. Insert-only suggestions get an untrimmed panel
 * at the first original line. Other changes get an indent-trimmed panel below the change, with an
 * icon, plus multiline highlights on the original text. Panels and highlighters go into the
 * inherited lists.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.markup.RangeHighlighter;

import java.awt.Point;
import java.util.List;

/**
 * 弹窗式提示
 */
public class InlinePopupNesRenderProvider extends BaseNesRenderProvider {

    public static final InlinePopupNesRenderProvider INSTANCE = new InlinePopupNesRenderProvider();

    private InlinePopupNesRenderProvider() {
    }

    @Override
    public void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        boolean onlyInsert = isOnlyInsert(diffResult);
        // 在多行后插入提示
        if (onlyInsert) {
            showOnlyInsertDiff(editor, diffResult, item);
        } else {
            showChangeDiff(editor, diffResult, item);
        }
    }

    private void showOnlyInsertDiff(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        // Indent is kept for pure inserts. A null panel (no fragments) or the MAX_VALUE no-line
        // result from getFirstOriginStartLine ends rendering.
        DiffFloatingPanel panel = DiffFloatingPanel.createMultiLineChangePanel(item.getContent(), diffResult, editor, false);
        if (panel == null) {
            return;
        }
        int startLine = HighlighterDrawUtil.getFirstOriginStartLine(editor, diffResult, item);
        if (startLine == Integer.MAX_VALUE) {
            return;
        }
        // The panel's top-left corner goes at column 0 of that line, with no margin and no icon.
        Point showPoint = editor.visualPositionToXY(editor.logicalToVisualPosition(new LogicalPosition(startLine, 0)));
        panel.showUnderAtPoint(showPoint, 0, false);
        floatingPanels.add(panel);
    }

    private void showChangeDiff(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        // Indent is trimmed, so the panel shows the new lines shifted left by their common indent.
        DiffFloatingPanel panel = DiffFloatingPanel.createMultiLineChangePanel(item.getContent(), diffResult, editor, true);
        if (panel == null) {
            return;
        }
        HighlighterDrawUtil.DiffChangeRange changeRange = HighlighterDrawUtil.getStartAndEndDiffPoint(editor, diffResult, item);
        if (changeRange == null) {
            return;
        }

        // x comes from the change's start point and y sits one line below its end point. The panel
        // is then pushed down a further 4 pixels, with the icon left of it.
        Point showPoint = new Point(changeRange.getStartPoint().x, changeRange.getEndPoint().y + editor.getLineHeight());
        panel.showUnderAtPoint(showPoint, 4, true);
        floatingPanels.add(panel);

        List<RangeHighlighter> highlighterList = HighlighterDrawUtil.createMultilineHighlight(editor, diffResult, item);
        highlighters.addAll(highlighterList);
    }
}
