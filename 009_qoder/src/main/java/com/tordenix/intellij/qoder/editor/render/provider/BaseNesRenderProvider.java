/*
 * Renders a next-edit suggestion inside an IntelliJ editor from a line-level diff between the
 * current text and the suggested content, and keeps every visual it creates so they can be
 * measured and removed. render picks one of three paths: pure deletions drawn as line or word
 * highlights, a single one-word replacement drawn as a struck-out word with a floating panel
 * showing the new word, or a general path left to subclasses. After any of these paths it places
 * an accept panel near the first changed line. Diff fragments arrive relative to the start of the
 * edit range and are shifted into document coordinates with addOffset. The highlighter, inlay and
 * panel lists are shared state: hasShowingInlineEdit and getVisibleRect read them, and dispose
 * releases them.
 */
package com.tordenix.intellij.qoder.editor.render.provider;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.render.HighlighterDrawUtil;
import com.tordenix.intellij.qoder.editor.render.InlineDiffRenderContext;
import com.tordenix.intellij.qoder.editor.render.WordHighlighterRenderer;
import com.tordenix.intellij.qoder.util.ColorUtil;
import com.tordenix.intellij.qoder.util.CosyDiffDrawUtil;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.tordenix.intellij.qoder.util.SwingUtil;
import com.intellij.codeInsight.hint.HintManagerImpl;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.fragments.LineFragmentImpl;
import com.intellij.diff.util.DiffDrawUtil;
import com.intellij.diff.util.LineRange;
import com.intellij.diff.util.TextDiffType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.markup.RangeHighlighter;
import com.intellij.openapi.util.Disposer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Subclasses supply only renderFragments for general diffs; all other paths, bookkeeping and
 * cleanup live here.
 */
public abstract class BaseNesRenderProvider implements NesRenderProvider {

    /**
     * 行间操作面板上下的间隙
     */
    final int ACCEPT_PANEL_GAP = 4;
    /**
     * 收集所有高亮，便于后续清理
     */
    List<RangeHighlighter> highlighters = new ArrayList<>();

    /**
     * 收集 inlay，便于后续清理
     */
    protected List<Inlay<?>> inlays = new ArrayList<>();

    /**
     * Panels that show the replacement word for one-word edits. A non-empty list alone makes
     * hasShowingInlineEdit return true, so dispose clears it after disposing each panel.
     */
    List<DiffFloatingPanel> floatingPanels = new ArrayList<>();

    /**
     * At most one accept panel exists at a time: renderAcceptButton removes the previous one
     * before creating another, and dispose removes it and sets this back to null.
     */
    NesAcceptPanel acceptPanel = null;


    /**
     * Checks for pure deletions first, so a diff that is both all-deletion and a single-word
     * change is drawn as a deletion. The accept button is placed last, whatever path ran.
     */
    @Override
    public void render(InlineDiffRenderContext context) {
        List<LineFragment> diffResult = context.getDiffChangeModel().getDiffResult();
        Editor editor = context.getEditor();
        RewriteCodeAction item = context.getItem();
        if (diffResult.isEmpty()) {
            return;
        }
        // 特殊处理单个单词的改动
        if (isOnlyDeletedChanges(context)) {
            renderOnlyDeleted(editor, diffResult, item, context);
        } else if (isOneWordModifyForOneChange(diffResult)) {
            renderOneWordModifyForOneChange(editor, diffResult, item);
        } else {
            renderFragments(editor, diffResult, item);
        }

        renderAcceptButton(editor, diffResult, item, context.isFocused());
    }

    /**
     * Receives the raw fragments, whose lines and offsets are still relative to the start of the
     * edit range.
     */
    public abstract void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item);

    private void renderOnlyDeleted(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item, InlineDiffRenderContext context) {
        // The edit range start line and its document offset turn fragment coordinates, which are
        // relative to the edit range, into absolute document positions.
        int editStartOffset = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
        for (LineFragment lineFragment : diffResult) {

            LineFragment oldFragment = addOffset(lineFragment, item.getEditRange().getStart().getLine(),
                    editStartOffset);
            // Only the old side matters here, because deleted text is marked in the current
            // document.
            LineRange lineRange = new LineRange(oldFragment.getStartLine1(), oldFragment.getEndLine1());
            List<RangeHighlighter> deletionHighlighters = new ArrayList<>();
            // Whole-line deletions get a chunk highlight; mixed fragments get per-word strike
            // highlights only when inner fragments exist, otherwise nothing is drawn.
            if (isOnlyDeleted(lineFragment, context)) {
                // 只需要行删除即可，不需要显示单词的差异
                List<RangeHighlighter> highlighters =
                        CosyDiffDrawUtil.createUnifiedChunkHighlighters(editor, lineRange, null,
                                lineFragment.getInnerFragments());
                deletionHighlighters.addAll(highlighters);
            } else if (lineFragment.getInnerFragments() != null) {
                deletionHighlighters =
                        HighlighterDrawUtil.createDeletionWordHighlighters(editor, lineRange, lineFragment.getInnerFragments());
            }
            // An empty result means nothing was drawn for this fragment, so nothing is stored for
            // cleanup.
            if (deletionHighlighters.isEmpty()) {
                continue;
            }
            this.highlighters.addAll(deletionHighlighters);
        }
    }

    /**
     * Callers check first, through isOneWordModifyForOneChange, that there is exactly one fragment
     * with exactly one non-empty inner change. The guard below repeats part of that check.
     */
    private void renderOneWordModifyForOneChange(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        LineFragment fragment = diffResult.get(0);
        List<DiffFragment> innerFragments = fragment.getInnerFragments();
        if (innerFragments == null || innerFragments.size() != 1) {
            return;
        }
        int editStartOffset = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
        LineFragment oldFragment = addOffset(fragment, item.getEditRange().getStart().getLine(), editStartOffset);
        DiffFragment diffFragment = innerFragments.get(0);
        // Inner fragment offsets are added to the start of the fragment's first old line. For
        // example, with the line starting at offset 200 and an inner range of 5 to 9, the strike
        // covers document offsets 205 to 209.
        int lineStartOffset = editor.getDocument().getLineStartOffset(oldFragment.getStartLine1());
        int highlightStart = lineStartOffset + diffFragment.getStartOffset1();
        int highlightEnd = lineStartOffset + diffFragment.getEndOffset1();
        List<RangeHighlighter> strikes =
                DiffDrawUtil.createInlineHighlighter(editor, highlightStart, highlightEnd, TextDiffType.DELETED);
        Color color = ColorUtil.getDiffTypeBorderColor(editor, TextDiffType.DELETED);

        // Replaces the default inline diff painting with a word renderer that uses the deleted
        // border color.
        for (RangeHighlighter highlighter : strikes) {
            highlighter.setCustomRenderer(new WordHighlighterRenderer(null,
                    color, false, null));
        }
        highlighters.addAll(strikes);

        // The suggested content is not in the editor, so a temporary Document is built from it to
        // turn the new-side line number into a character offset. The unshifted fragment is used
        // here because the content holds only the edit range.
        Document tempDoc = EditorFactory.getInstance().createDocument(item.getContent());
        int start = tempDoc.getLineStartOffset(fragment.getStartLine2());
        String word = item.getContent()
                .substring(start + diffFragment.getStartOffset2(), start + diffFragment.getEndOffset2());

        DiffFloatingPanel diffFloatingPanel = DiffFloatingPanel.createOneWordInsertPanel(word, editor);
        // Anchors the panel just below the start of the struck word, separated by
        // ACCEPT_PANEL_GAP.
        diffFloatingPanel.showUnderAtOffset(highlightStart, ACCEPT_PANEL_GAP, true);
        floatingPanels.add(diffFloatingPanel);
    }

    private boolean isOnlyDeleted(LineFragment fragment, InlineDiffRenderContext context) {
        // Since && binds tighter than ||, a fragment counts as deleted when the whole model is
        // deletion-only, or when it spans old lines but has an empty new line range.
        return context.getDiffChangeModel().isOnlyDeleted() ||
                fragment.getStartLine1() != fragment.getEndLine1() && fragment.getStartLine2() == fragment.getEndLine2();
    }

    /**
     * True only for one fragment with non-empty old and new line ranges and a single inner change
     * that replaces text on both sides. For example, changing "foo" to "bar" on one line
     * qualifies, but inserting a word into a line does not, because its old inner range is empty.
     */
    private boolean isOneWordModifyForOneChange(List<LineFragment> diffResult) {
        // == 1 && LineFragment 的 innerLineFragment = 1 && 也只有只有一个差异
        if (diffResult.size() != 1) {
            return false;
        }

        LineFragment lineFragment = diffResult.get(0);
        if (lineFragment.getStartLine1() == lineFragment.getEndLine1() ||
                lineFragment.getStartLine2() == lineFragment.getEndLine2()) {
            // 不是单词的修改
            return false;
        }

        List<DiffFragment> innerFragments = lineFragment.getInnerFragments();
        if (innerFragments == null || innerFragments.isEmpty()) {
            return false;
        }
        if (innerFragments.size() != 1) {
            return false;
        }
        DiffFragment diffFragment = innerFragments.get(0);
        return diffFragment.getStartOffset1() != diffFragment.getEndOffset1() && diffFragment.getStartOffset2() != diffFragment.getEndOffset2();
    }


    /**
     * Each fragment must be a pure line deletion, or a modified line where every inner change is
     * either a deleted word according to DiffUtil or removes old text while adding none. An empty
     * diff gives true, but render returns before calling this on an empty list.
     */
    private boolean isOnlyDeletedChanges(InlineDiffRenderContext context) {
        List<LineFragment> diffResult = context.getDiffChangeModel().getDiffResult();
        for (LineFragment fragment : diffResult) {
            if (isOnlyDeleted(fragment, context)) {
                continue;
            }

            if (fragment.getStartLine1() == fragment.getEndLine1() || fragment.getStartLine2() == fragment.getEndLine2()) {
                return false;
            }

            List<DiffFragment> innerFragments = fragment.getInnerFragments();
            if (innerFragments == null || innerFragments.isEmpty()) {
                return false;
            }
            for (DiffFragment innerFragment : innerFragments) {
                if (DiffUtil.isDeleteWord(context.getOriginalText(), context.getItem().getContent(),
                        fragment, innerFragment)) {
                    continue;
                }

                if (innerFragment.getStartOffset1() == innerFragment.getEndOffset1() || innerFragment.getStartOffset2() != innerFragment.getEndOffset2()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * The button is placed relative to the first fragment only, after that fragment is shifted
     * into document coordinates.
     */
    private void renderAcceptButton(Editor editor, List<LineFragment> fragments, RewriteCodeAction item, boolean isFocused) {
        if (fragments == null || fragments.isEmpty()) {
            return;
        }
        if (acceptPanel != null) {
            acceptPanel.removePanel();
        }
        int editStartOffset = editor.getDocument().getLineStartOffset(item.getEditRange().getStart().getLine());
        LineFragment fragment = addOffset(fragments.get(0), item.getEditRange().getStart().getLine(),
                editStartOffset);
        acceptPanel = new NesAcceptPanel(editor, isFocused);
        Rectangle rectangle = getAcceptButtonPosition(editor, fragment);
        acceptPanel.setPosition(rectangle);
    }


    /**
     * The editor is cast to EditorImpl to read the scroll bar width, so it must be an EditorImpl.
     */
    private Rectangle getAcceptButtonPosition(Editor editor, LineFragment fragment) {
        Rectangle visibleRect = editor.getScrollingModel().getVisibleArea();
        int line = fragment.getStartLine1();
        if (fragment.getStartLine1() == fragment.getEndLine1() && line > 0) {
            // 如果是插入的，则显示在插入行的上面
            line = line - 1;
        }
        Point position = editor.logicalPositionToXY(new LogicalPosition(line, 0));
        int width = acceptPanel.getPreferredSize().width;
        int height = acceptPanel.getPreferredSize().height;
        int verticalScrollBarWidth = ((EditorImpl) editor).getScrollPane().getVerticalScrollBar().getWidth();
        // Right-aligns the panel inside the visible area, leaving room for the vertical scroll bar
        // and the gap.
        position.x += visibleRect.width - width - verticalScrollBarWidth - ACCEPT_PANEL_GAP;

        // The panel normally sits above the line. If that would cross the top of the visible area,
        // it goes below the line instead. For example, with a line at y=100, a panel height of 30
        // and a gap of 4: 100-30+4=74 is not above a visible top of 0, so y becomes 100-34=66.
        if (position.y - height + ACCEPT_PANEL_GAP < visibleRect.y) {
            position.y += ACCEPT_PANEL_GAP + editor.getLineHeight();
        } else {
            position.y -= height + ACCEPT_PANEL_GAP;
        }
        // For insertions this moves the panel down one line, which offsets the line-1 chosen
        // above.
        if (fragment.getStartLine1() == fragment.getEndLine1()) {
            position.y += editor.getLineHeight();
        }
        return new Rectangle(position, new Dimension(width, height));
    }

    /**
     * 给区块增加偏移行数
     */
    protected LineFragment addOffset(LineFragment fragment, int lineOffset, int offsetOfLine) {
        // The same line shift and offset shift are applied to both sides. Inner fragments are
        // passed through unchanged, since their offsets are relative to the fragment.
        int startLine1 = fragment.getStartLine1() + lineOffset;
        int endLine1 = fragment.getEndLine1() + lineOffset;
        int startLine2 = fragment.getStartLine2() + lineOffset;
        int endLine2 = fragment.getEndLine2() + lineOffset;
        int startOffset1 = fragment.getStartOffset1() + offsetOfLine;
        int endOffset1 = fragment.getEndOffset1() + offsetOfLine;
        int startOffset2 = fragment.getStartOffset2() + offsetOfLine;
        int endOffset2 = fragment.getEndOffset2() + offsetOfLine;
        return new LineFragmentImpl(startLine1, endLine1, startLine2, endLine2, startOffset1, endOffset1, startOffset2,
                endOffset2, fragment.getInnerFragments());
    }


    @Override
    public boolean hasShowingInlineEdit() {
        // Disposed inlays and highlighters report invalid, so stale entries left in these lists do
        // not count as showing.
        for (Inlay<?> inlay : inlays) {
            if (inlay.isValid()) {
                return true;
            }
        }
        for (RangeHighlighter highlighter : highlighters) {
            if (highlighter.isValid()) {
                return true;
            }
        }
        if (!floatingPanels.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Returns the union of the floating panel bounds, the line rectangles covered by highlighters
     * and the inlay bounds, or null if none of them gives a rectangle.
     */
    @Override
    public Rectangle getVisibleRect(@NotNull Editor editor) {
        // 获取 floatPanel 的区域
        Rectangle diffRect = null;
        for (DiffFloatingPanel floatingPanel : floatingPanels) {
            Rectangle rect = floatingPanel.getBounds();
            if (diffRect == null) {
                diffRect = rect;
            } else {
                diffRect = SwingUtil.mergeRectangle(diffRect, rect);
            }
        }
        // 获取高亮区域
        for (RangeHighlighter highlighter : highlighters) {
            if (!highlighter.isValid()) {
                continue;
            }
            // Highlighters with a negative start, or an end at or past the document length, are
            // skipped before line numbers are looked up.
            if (highlighter.getStartOffset() < 0 || highlighter.getEndOffset() >= editor.getDocument().getTextLength()) {
                continue;
            }
            int startLine = editor.getDocument().getLineNumber(highlighter.getStartOffset());
            int endLine = editor.getDocument().getLineNumber(highlighter.getEndOffset());
            Rectangle rect = SwingUtil.getLineLogicalRangeRect(editor, startLine, endLine);
            if (rect == null) {
                continue;
            }
            if (diffRect == null) {
                diffRect = rect;
            } else {
                diffRect = SwingUtil.mergeRectangle(diffRect, rect);
            }
        }

        // 获取 inlay 区域
        for (Inlay<?> inlay : inlays) {
            if (!inlay.isValid()) {
                continue;
            }
            Rectangle rect = inlay.getBounds();
            if (rect == null) {
                continue;
            }
            if (diffRect == null) {
                diffRect = rect;
            } else {
                diffRect = SwingUtil.mergeRectangle(diffRect, rect);
            }
        }
        return diffRect;
    }

    @Override
    public void dispose() {
        // Inlays are disposed inside a read action. Highlighters and panels are disposed outside
        // it.
        ApplicationManager.getApplication().runReadAction(() -> {
            for (Inlay<?> inlay : inlays) {
                Disposer.dispose(inlay);
            }
        });
        for (RangeHighlighter highlighter : highlighters) {
            highlighter.dispose();
        }
        for (DiffFloatingPanel floatingPanel : floatingPanels) {
            floatingPanel.dispose();
        }
        if (acceptPanel != null) {
            acceptPanel.removePanel();
            acceptPanel = null;
        }
        floatingPanels.clear();
        // Clears the editor hints kept by the hint manager as well, not only those created here.
        HintManagerImpl.getInstanceImpl().cleanup();
    }

    /**
     * 是否只有插入的
     */
    protected static boolean isOnlyInsert(List<LineFragment> diffResult) {
        // lastInsertLine is set only from the first fragment. Every later fragment is then
        // compared against that first fragment's new-side end line. An empty list gives true.
        int lastInsertLine = -1;
        for (LineFragment lineFragment : diffResult) {
            // A non-empty old range means existing lines change, so the diff is not insert-only.
            if (lineFragment.getStartLine1() != lineFragment.getEndLine1()) {
                return false;
            }
            if (lastInsertLine == -1) {
                lastInsertLine = lineFragment.getEndLine2();
                continue;
            }
            if (lastInsertLine != lineFragment.getStartLine2()) {
                return false;
            }
        }
        return true;
    }


}
