/*
 * Turns one rewrite suggestion into an inline edit shown on screen for a request. It cuts out the
 * original text covered by the suggestion's line range, diffs that text against the suggested
 * content and classifies the edit as insert, continuation or other. It then picks a render
 * provider from that type and the available width, and renders. Each instance is registered as a
 * child of its request, so disposing the request disposes the provider and any Tab jump button
 * created here. After rendering, the diff model is appended to the request and a shown event is
 * sent to telemetry.
 */
package com.tordenix.intellij.cosy.editor.render;

import com.tordenix.intellij.qoder.common.CosyConfig;
import com.tordenix.intellij.qoder.common.CosySetting;
import com.tordenix.intellij.qoder.common.QoderNesConfig;
import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.model.DiffChangeModel;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.cosy.editor.render.provider.GhostNesRenderProvider;
import com.tordenix.intellij.qoder.editor.render.provider.InlineEmbeddingNesRenderProvider;
import com.tordenix.intellij.qoder.editor.render.provider.InlinePopupNesRenderProvider;
import com.tordenix.intellij.qoder.editor.render.provider.NesRenderProvider;
import com.tordenix.intellij.qoder.editor.render.provider.SideBySideNesRenderProvider;
import com.tordenix.intellij.qoder.service.TelemetryService;
import com.tordenix.intellij.qoder.ui.config.CosyPersistentSetting;
import com.tordenix.intellij.qoder.util.DiffUtil;
import com.intellij.diff.comparison.ComparisonManager;
import com.intellij.diff.comparison.ComparisonPolicy;
import com.intellij.diff.fragments.DiffFragment;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.diff.util.LineRange;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorFactory;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.progress.DumbProgressIndicator;
import com.intellij.openapi.util.Disposer;
import com.intellij.openapi.util.TextRange;

import java.awt.Rectangle;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import lombok.Getter;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import com.tordenix.intellij.qoder.editor.render.InlineDiffRenderContext;
import com.tordenix.intellij.qoder.editor.render.TabJumpButton;

public class InlineEditRender implements Disposable {

    private static final Logger LOG = Logger.getInstance(InlineEditRender.class);

    @Getter
    InlineEditRequest request;

    @Getter
    NesRenderProvider renderProvider;

    @Getter
    DiffChangeModel diffChangeModel;

    TabJumpButton tabJumpButton;

    /**
     * Stays -1 until a render gets past the range checks; the end time also stays -1 if the diff
     * is then rejected.
     */
    AtomicLong renderStartTime = new AtomicLong(-1);

    AtomicLong renderEndTime = new AtomicLong(-1);

    /**
     * Shared by all instances: every render that passes the range checks overwrites it before the
     * diff is validated, so it can hold a suggestion that was never shown.
     */
    public static RewriteCodeAction CURRENT_ACTION;

    public InlineEditRender(InlineEditRequest request) {
        this.request = request;
        Editor editor = request.getEditor();
        // Registration is skipped when there is no editor or the request is already disposed; the
        // owner must then dispose this instance itself.
        if (editor != null && !Disposer.isDisposed(request)) {
            Disposer.register(request, this);
        }
    }

    public void renderInlineEditItem(RewriteCodeAction item) {
        long st = System.currentTimeMillis();
        Editor editor = request.getEditor();

        // 检查edit range是否在有效范围内
        if (item.getEditRange().getStart().getLine() >= editor.getDocument().getLineCount() ||
                item.getEditRange().getEnd().getLine() >= editor.getDocument().getLineCount()) {
            LOG.warn("Invalid edit range: " + item.getEditRange());
            return;
        }

        // 获取原代码
        Document document = editor.getDocument();
        int startOffsetOfLine = document.getLineStartOffset(item.getEditRange().getStart().getLine());
        if (startOffsetOfLine < 0) {
            return;
        }
        int rangeStartLine = item.getEditRange().getStart().getLine();
        int rangeEndLine = item.getEditRange().getEnd().getLine();
        int realEndLine = rangeStartLine >= rangeEndLine ? rangeEndLine : rangeEndLine - 1;
        // With the new feature on and the range not ending at the last line, the text runs to the
        // start of the next line and so includes the line break; otherwise it stops at the end of
        // the line without the break.
        int endOffsetOfLine =
                CosyConfig.useNewNesFeature() && realEndLine < editor.getDocument().getLineCount() - 1 ? document.getLineStartOffset(realEndLine + 1) : document.getLineEndOffset(realEndLine);
        if (endOffsetOfLine < 0) {
            return;
        }
        CURRENT_ACTION = item;
        renderStartTime.getAndSet(System.currentTimeMillis());

        String originalText = document.getText(new TextRange(startOffsetOfLine, endOffsetOfLine));
        String newText = item.getContent();
        // A single-line range is an insertion before that line, so the original line is appended
        // after the suggestion and the diff shows only added lines; e.g. content "bar" over the
        // original "foo\n" becomes "bar\nfoo\n".
        if (CosyConfig.useNewNesFeature() && item.getEditRange().getStart().getLine() == item.getEditRange().getEnd().getLine()) {
            newText += StringUtils.endsWith(newText, "\n") ? originalText : "\n" + originalText;
        }
        // Line-level diff with character-level inner fragments that ignores whitespace
        // differences; the dumb indicator means it is never cancelled.
        List<LineFragment> diffResult = ComparisonManager.getInstance()
                .compareLinesInner(originalText, newText, ComparisonPolicy.IGNORE_WHITESPACES, DumbProgressIndicator.INSTANCE);
        LOG.debug("inline diff originalText:" + originalText + " newText:" + newText + " result:" + diffResult);
        // A rejected diff ends the call with nothing rendered and no model recorded on the
        // request.
        if (!DiffUtil.isValidDiffs(diffResult, originalText, newText)) {
            LOG.debug("Invalid diffs: " + diffResult);
            return;
        }
        diffChangeModel = new DiffChangeModel(diffResult, item);
        // The type must be set before the provider is chosen, because getProviderInstance reads
        // the type from the item.
        constructInlineEditType(diffResult, item, originalText);
        renderProvider = getProviderInstance(editor, diffResult, item, item.getType());
        InlineDiffRenderContext context =
                new InlineDiffRenderContext(editor, diffChangeModel, item, originalText, request.isChangeActivated());
        renderProvider.render(context);
        // 自动触发，展示Tab按钮
        if (!request.isChangeActivated()) {
            LOG.debug("inline diff render has tab jump button");
            tabJumpButton = new TabJumpButton(editor, this);
        }
        renderEndTime.getAndSet(System.currentTimeMillis());
        LOG.debug("inline diff render finish time:" + (System.currentTimeMillis() - st));

        // The request may have been disposed while rendering. In that case the render is cleaned
        // up at once, but its model is still added to the request and telemetry is still sent.
        if (Disposer.isDisposed(request)) {
            dispose();
            LOG.info("dispose inline diff render after finish");
        }

        request.getDiffChangeModels().add(diffChangeModel);
        TelemetryService.getInstance().telemetryNesShown(editor.getProject(), request);
    }

    /**
     * Classifies by the shape of the diff. More than one changed block, or one block with more
     * than one inner change, is OTHERS. A single-line range is INSERT. Otherwise the texts are
     * compared character by character, and an empty diff list also goes straight to the range
     * check.
     */
    private void constructInlineEditType(List<LineFragment> diffResult, RewriteCodeAction item, String originalText) {

        // Other：修改的范围不是连续的
        if (diffResult.size() > 1) {
            item.setType(InlineEditType.OTHERS);
            return;
        } else if (diffResult.size() == 1) {
            List<DiffFragment> fragments = diffResult.get(0).getInnerFragments();
            if (null != fragments && fragments.size() > 1) {
                item.setType(InlineEditType.OTHERS);
                return;
            }
        }
        // 编辑范围的起止行相同 => 插入
        if (item.getEditRange().getStart().getLine() == item.getEditRange().getEnd().getLine()) {
            item.setType(InlineEditType.INSERT);
            return;
        }

        // 修改的范围是连续的 => 遍历字符
        constructInlineEditType(item, originalText, item.getContent());
    }

    /**
     * Finds the common prefix and then the common suffix, and reports CONTINUE_WRITE only when the
     * new text is the old text with one slice inserted, storing that slice as the pure content;
     * removals, replacements and identical texts are OTHERS. For old "foo()" and new "foo(x)", the
     * prefix stops at index 4 in both, the suffix scan leaves oldRightIdx 3 and newRightIdx 4, and
     * the pure content is "x".
     */
    private void constructInlineEditType(RewriteCodeAction item, String oldText, String newText) {
        int oldLeftIdx = 0;
        int oldRightIdx = oldText.length() - 1;
        int newLeftIdx = 0;
        int newRightIdx = newText.length() - 1;
        // 查看开头的相同元素
        for (; oldLeftIdx < oldText.length() && newLeftIdx < newText.length(); oldLeftIdx++, newLeftIdx++) {
            if (oldText.charAt(oldLeftIdx) != newText.charAt(newLeftIdx)) {
                break;
            }
        }
        // CASE：oldText: apple a  newText: apple apple =>
        // oldLeftIdx = oldText.len
        // newLeftIdx < newText.len
        if (oldLeftIdx == oldText.length() && newLeftIdx < newText.length()) {
            item.setType(InlineEditType.CONTINUE_WRITE);
            // The suffix scan has not run yet, so newRightIdx is still the last index and the
            // slice is the whole rest of the new text.
            item.setPureContent(newText.substring(newLeftIdx, newRightIdx + 1));
            return;
        }

        // CASE：oldText: apple a  newText: apple =>
        // oldLeftIdx < oldText.len
        // newLeftIdx = newText.len
        if (oldLeftIdx < oldText.length() && newLeftIdx == newText.length()) {
            item.setType(InlineEditType.OTHERS);
            return;
        }

        // CASE：oldText: apple apple  newText: apple apple =>
        // oldLeftIdx = oldText.idx = oldText.len
        // newLeftIdx = newText.idx = newText.len
        if (oldLeftIdx == oldText.length() && newLeftIdx == newText.length()) {
            item.setType(InlineEditType.OTHERS);
            return;
        }

        // 查看结尾的相同元素
        for (; oldRightIdx >= oldLeftIdx && newRightIdx >= newLeftIdx; oldRightIdx--, newRightIdx--) {
            if (oldText.charAt(oldRightIdx) != newText.charAt(newRightIdx)) {
                break;
            }
        }
        // CASE：oldText: banana  newText: apple banana =>
        // oldRightIdx < oldLeftIdx
        // newRightIdx > oldRightIdx - oldLeftIdx + newLeftIdx
        if (oldRightIdx < oldLeftIdx && newRightIdx >= newLeftIdx) {
            item.setType(InlineEditType.CONTINUE_WRITE);
            item.setPureContent(newText.substring(newLeftIdx, newRightIdx + 1));
            return;
        }
        item.setType(InlineEditType.OTHERS);
    }

    @Override
    public void dispose() {
        if (null != renderProvider) {
            renderProvider.dispose();
        }
        if (null != tabJumpButton) {
            tabJumpButton.dispose();
        }
        request.getEditor().getContentComponent().revalidate();
        request.getEditor().getContentComponent().repaint();
    }

    /**
     * False until a render has chosen a provider.
     */
    public boolean hasShowingInlineEdit() {
        if (null != renderProvider) {
            return renderProvider.hasShowingInlineEdit();
        }
        return false;
    }

    /**
     * With the new feature on, continuations are drawn as ghost text, and other edits are shown
     * side by side when they fit or in a popup when they do not. Otherwise the persisted suggest
     * mode decides, defaulting to INLINE without code shifting when no state is stored. The
     * embedding provider is used for inline display when code shifting is on, and the popup
     * otherwise.
     */
    public static NesRenderProvider getProviderInstance(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item,
                                                        InlineEditType type) {

        if (CosyConfig.useNewNesFeature()) {
            if (InlineEditType.CONTINUE_WRITE == type) {
                return GhostNesRenderProvider.INSTANCE;
            }
            return hasEnoughArea(editor, diffResult, item) ?
                    SideBySideNesRenderProvider.INSTANCE : InlinePopupNesRenderProvider.INSTANCE;
        }

        String suggestMode = QoderNesConfig.SuggestMode.INLINE.name();
        // 是否启用代码平移
        boolean codeShifting = false;
        if (CosyPersistentSetting.getInstance().getState() != null) {
            CosySetting setting = CosyPersistentSetting.getInstance().getState();
            suggestMode = setting.getNesConfig().getSuggestMode();
            codeShifting = setting.getNesConfig().getCodeShiftEnabled();
        }
        // The && binds before the ||, so the inline branch is taken for INLINE, or for AUTO when
        // side by side does not fit; any other mode falls through to side by side.
        if (suggestMode.equals(QoderNesConfig.SuggestMode.INLINE.name()) ||
                (suggestMode.equals(QoderNesConfig.SuggestMode.AUTO.name())) && !useSideBySide(editor, diffResult, item)) {
            if (codeShifting) {
                return InlineEmbeddingNesRenderProvider.INSTANCE;
            } else {
                return InlinePopupNesRenderProvider.INSTANCE;
            }
        }
        return SideBySideNesRenderProvider.INSTANCE;
    }

    /**
     * Diff line numbers are relative to the original text, so adding the edit's start line maps
     * them to document lines. The width needed is the pixel x of a column equal to the pair's
     * right value plus the length of the longest suggested line, on the pair's left line; e.g. 60
     * plus 40 checks column 100 against the visible width.
     */
    private static boolean hasEnoughArea(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        int editStartLine = item.getEditRange().getStart().getLine();
        int start = editStartLine + diffResult.get(0).getStartLine1();
        int end = editStartLine + diffResult.get(diffResult.size() - 1).getEndLine1();

        // part1：get preview popup width
        Pair<Integer, Integer> longestLine = SideBySideNesRenderProvider.getLongestLine(editor, new LineRange(start, end));

        int startLine = Integer.MAX_VALUE;
        int endLine = 0;
        for (LineFragment fragment : diffResult) {
            startLine = Math.min(startLine, fragment.getStartLine2());
            endLine = Math.max(endLine, fragment.getEndLine2());
        }

        String[] strings = item.getContent().split("\n");
        int maxLength = Integer.MIN_VALUE;
        for (String string : strings) {
            maxLength = Math.max(maxLength, string.length());
        }
        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        int totalColumn = longestLine.getRight() + maxLength;
        LogicalPosition totalPosition = new LogicalPosition(longestLine.getLeft(), totalColumn);
        int totalWidthInPixels = editor.logicalPositionToXY(totalPosition).x;

        return visibleArea.getWidth() >= totalWidthInPixels;
    }

    /**
     * Adds the widths of the changed original lines and the changed suggested lines, and reports a
     * fit only when the sum is strictly smaller than the visible width.
     */
    private static boolean useSideBySide(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        Document document = editor.getDocument();
        int editStartLine = item.getEditRange().getStart().getLine();
        int start = editStartLine + diffResult.get(0).getStartLine1();
        int end = editStartLine + diffResult.get(diffResult.size() - 1).getEndLine1();
        // 处理范围为[start,end)，若范围为空，则向两侧各扩展一行
        if (start == end) {
            start = Math.max(0, start - 1);
            end = Math.min(document.getLineCount(), end + 1);
        }
        // part1：get preview popup width
        int maxWidthOriginal = getMaxWidth(editor, document, new LineRange(start, end));

        // part2: get selected popup width
        EditorFactory editorFactory = EditorFactory.getInstance();
        Document newDocument = editorFactory.createDocument(item.getContent());
        // 检测生成结果就不需要在意第一行和最后一行开闭区间的问题了
        Editor editorNew = editorFactory.createViewer(newDocument, editor.getProject());
        start = diffResult.get(0).getStartLine2();
        end = diffResult.get(diffResult.size() - 1).getEndLine2();
        int maxWidthNew = getMaxWidth(editorNew, newDocument, new LineRange(start, end));
        editorFactory.releaseEditor(editorNew);

        Rectangle visibleArea = editor.getScrollingModel().getVisibleArea();
        return maxWidthOriginal + maxWidthNew < visibleArea.width;
    }

    /**
     * Returns the largest pixel x of any line end in [start, end), or 0 for an empty range.
     */
    private static int getMaxWidth(Editor editor, Document document, LineRange lineRange) {
        int maxWidth = 0;
        for (int i = lineRange.start; i < lineRange.end; i++) {
            int lineEndOffset = document.getLineEndOffset(i);
            int column = editor.offsetToLogicalPosition(lineEndOffset).column;
            maxWidth = Math.max(maxWidth, editor.logicalPositionToXY(new LogicalPosition(i, column)).x);
        }
        return maxWidth;
    }

    public long getRenderStartTime() {
        return renderStartTime.get();
    }

    public long getRenderEndTime() {
        return renderEndTime.get();
    }
}
