/*
 * Draws continue-writing next-edit suggestions as grey ghost text in the editor. renderFragments
 * shifts each diff fragment from edit-relative positions to document positions using the edit
 * range's start line and its offset. It then passes the item's pure content to
 * renderInlineContinuation, which places the first line inline at the insertion point and any
 * further lines in one block inlay below that line. Each inlay created is kept in the inherited
 * inlays list.
 */
package com.tordenix.intellij.cosy.editor.render.provider;

import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.cosy.editor.render.GhostTextInlayRenderer;
import com.tordenix.intellij.cosy.editor.render.InlineEditType;
import com.tordenix.intellij.qoder.listener.CosyCommandListener;
import com.tordenix.intellij.qoder.util.FileUtil;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.Inlay;
import com.intellij.openapi.editor.InlayModel;

import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import com.tordenix.intellij.qoder.editor.render.provider.BaseNesRenderProvider;

public class GhostNesRenderProvider extends BaseNesRenderProvider {
    private static final Logger log = Logger.getInstance(CosyCommandListener.class);

    /**
     * Shared single instance; the private constructor prevents any other instance from being
     * created.
     */
    public static final GhostNesRenderProvider INSTANCE = new GhostNesRenderProvider();

    private GhostNesRenderProvider() {
    }
    @Override
    public void renderFragments(Editor editor, List<LineFragment> diffResult, RewriteCodeAction item) {
        // Document offset where the edit range's start line begins; together with that line number
        // it shifts each fragment to document positions.
        int startOffsetOfLine = editor.getDocument()
                .getLineStartOffset(item.getEditRange().getStart().getLine());
        for (final LineFragment change : diffResult) {
            LineFragment absoluteChange = addOffset(change, item.getEditRange().getStart().getLine(), startOffsetOfLine);
            // Only continue-write items are drawn; for any other type the fragment is logged and
            // nothing is shown.
            if (InlineEditType.CONTINUE_WRITE == item.getType()) {
                renderInlineContinuation(editor, item.getPureContent(), absoluteChange);
            } else {
                log.warn("unknown case for GhostNesRenderProvider, LineFragment: " + change + ", item: " + item.getContent());
            }
        }
    }

    private void renderInlineContinuation(final Editor editor, final String insertText, final LineFragment absoluteChange) {
        if (StringUtils.isEmpty(insertText)) {
            return;
        }

        final String separator = FileUtil.getLineSeparator(insertText);
        // The -1 limit keeps trailing empty pieces, so with a "\n" separator "foo\nbar\n" splits
        // into ["foo","bar",""].
        final String[] lines = null == separator ? new String[]{insertText} : insertText.split(
                separator, -1);
        final InlayModel inlayModel = editor.getInlayModel();
        final int line = absoluteChange.getStartLine2(); // start with 0
        // With no inner fragments the ghost text anchors at the caret. Otherwise it sits at the
        // start of the fragment's line plus the first inner fragment's left-side end offset, so an
        // end offset of 5 anchors it five characters into that line.
        final int offset = CollectionUtils.isEmpty(absoluteChange.getInnerFragments())
                ? editor.getCaretModel().getOffset() :
                editor.getDocument().getLineStartOffset(line) + absoluteChange.getInnerFragments().get(0).getEndOffset1();
        String firstLine = lines[0];
        if (StringUtils.isNotEmpty(firstLine)) {
            // insert line continuation
            final GhostTextInlayRenderer firstLineRenderer = new GhostTextInlayRenderer(editor, firstLine);
            // 支持当前行右侧Inlay渲染
            Inlay<?> inlineInlay = inlayModel.addInlineElement(offset, true, Integer.MAX_VALUE,
                    firstLineRenderer);
            if (null != inlineInlay) {
                firstLineRenderer.setInlay(inlineInlay);
                inlays.add(inlineInlay);
            }
        }

        // Lines after the first are rejoined with "\n" into one block inlay at the end of the
        // start line, drawn below it: ["foo","bar",""] gives "bar\n". Text that starts with a
        // separator has an empty first piece and gets only the block.
        if (lines.length > 1) {
            // insert block continuation below the current line
            String blockContent = StringUtils.join(lines, "\n", 1, lines.length);
            if (!blockContent.isEmpty()) {
                final GhostTextInlayRenderer blockRenderer = new GhostTextInlayRenderer(editor, blockContent);
                Inlay<?> blockInlay = inlayModel.addBlockElement(editor.getDocument().getLineEndOffset(line),         true, false, Integer.MAX_VALUE, blockRenderer);
                if (null != blockInlay) {
                    blockRenderer.setInlay(blockInlay);
                    inlays.add(blockInlay);
                }
            }
        }
    }

}
