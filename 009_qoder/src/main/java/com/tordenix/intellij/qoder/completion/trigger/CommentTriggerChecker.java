/*
 * Decides whether completion may start while the caret is inside a comment, and stops repeated
 * suggestions on the same comment line. Outside a comment the check passes. Inside one, it fails
 * if any non-blank text follows the caret on that line. When the comment limit feature is on, a
 * shared cache counts how often completions on each file-and-line were disposed.
 * CommentCompletionEventListener raises that count on dispose and clears it on accept. check fails
 * once the count reaches MAX_DISPOSE_COUNT.
 */
package com.tordenix.intellij.qoder.completion.trigger;

import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.service.listener.CompletionEventListener;
import com.tordenix.intellij.qoder.service.model.Features;
import com.tordenix.intellij.qoder.util.PsiUtils;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.LogicalPosition;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;

/**
 * 注释触发检查器
 * <p>
 *
 */
public class CommentTriggerChecker extends TriggerCheckerAdapter {

    private static final Logger LOG = Logger.getInstance(CommentTriggerChecker.class);

    /**
     * Entries expire 10 seconds after their last write and at most 100 lines are tracked, so a
     * blocked line is allowed again after 10 seconds with no new dispose.
     */
    private static final Cache<String, Integer> CACHE =
            Caffeine.newBuilder()
                    .expireAfterWrite(10, TimeUnit.SECONDS)
                    .maximumSize(100)
                    .build();

    /**
     * 相同位置最多少处理几次
     */
    private static final int MAX_DISPOSE_COUNT = 2;

    /**
     * The listener writes counts under this key and check reads them under the Editor-based key,
     * so a count only blocks a line when both give the same string.
     */
    private static String getCacheKey(CompletionParams params) {
        return params.getTextDocument().getUri() + "_" + params.getPosition().getLine();
    }

    private static String getCacheKey(Editor editor) {
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile virtualFile = fileDocumentManager.getFile(editor.getDocument());
        // Documents with no backing file all get the empty key and share one counter.
        if (virtualFile == null) {
            return "";
        }
        String path = virtualFile.getPresentableUrl();
        LogicalPosition position = editor.getCaretModel().getLogicalPosition();
        // position.line is the zero-based logical line of the caret.
        return path + "_" + position.line;
    }

    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        PsiElement element = context.getCaretElement();

        // This check only limits comment positions; any other element passes here.
        if (!PsiUtils.isCommentElement(element, editor)) {
            return true;
        }

        // 检查当前行光标后面是否有非空白字符（除了注释以外的内容）
        // 如果有其他代码内容紧跟注释，则不触发检查
        Document document = editor.getDocument();
        int offset = editor.getCaretModel().getOffset();
        int lineIndex = document.getLineNumber(offset);
        TextRange lineSuffixRange = TextRange.create(offset, document.getLineEndOffset(lineIndex));

        String lineSuffix = document.getText(lineSuffixRange);
        if (!StringUtils.isBlank(lineSuffix)) {
            return false;
        }

        // With the feature flag off there is no per-line limit.
        if (!Features.COMPLETION_COMMENT_LIMIT_ENABLE) {
            return true;
        }

        String cacheKey = getCacheKey(context.getEditor());
        Integer currentValue = CACHE.getIfPresent(cacheKey);
        // Example: two disposals on the same line within 10 seconds store 2, and 2 >= 2, so a
        // third request there is skipped.
        if (currentValue != null && currentValue >= MAX_DISPOSE_COUNT) {
            LOG.debug(
                    "skip invalid comment completion. dispose count:" + currentValue + " for " + cacheKey);
            return false;
        }

        return true;
    }

    public static class CommentCompletionEventListener implements CompletionEventListener {

        @Override
        public void acceptCompletion(Editor editor, CosyEditorInlayItem inlayItem) {
            if (inlayItem.getRequest() == null) {
                return;
            }
            // Locking on CACHE keeps this invalidate from interleaving with the
            // read-increment-write in disposeCompletion.
            synchronized (CACHE) {
                // Accepting a completion resets that line's dispose count to nothing.
                CACHE.invalidate(CommentTriggerChecker.getCacheKey(inlayItem.getRequest().getParams()));
            }
        }

        @Override
        public void disposeCompletion(CosyEditorInlayList inlayList,
                                      InlayDisposeEventEnum disposeAction) {
            if (inlayList.getRequest() == null) {
                return;
            }
            synchronized (CACHE) {
                String cacheKey = CommentTriggerChecker.getCacheKey(inlayList.getRequest().getParams());
                // A missing entry becomes 1, otherwise the count goes up by one; each put also
                // restarts the 10-second expiry.
                Integer currentValue = CACHE.getIfPresent(cacheKey);
                int newValue;
                if (currentValue != null) {
                    newValue = currentValue + 1;
                } else {
                    newValue = 1;
                }
                CACHE.put(cacheKey, newValue);
            }
        }
    }
}
