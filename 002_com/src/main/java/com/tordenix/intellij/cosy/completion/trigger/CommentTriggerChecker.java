/*
 * Limits completion triggers inside comments. It tracks how often suggestions on a line are
 * dismissed in a short-lived cache shared by all instances. Non-comment carets always pass. A
 * caret with text after it on a comment line passes only under the new NES feature when the line
 * has a lint error. At the end of a comment line, the trigger is refused once the dismissal count
 * under the editor's key reaches the limit. The nested listener raises that count on each disposal
 * and clears it on acceptance.
 */
package com.tordenix.intellij.cosy.completion.trigger;

import com.tordenix.intellij.cosy.common.CosyConfig;
import com.tordenix.intellij.cosy.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.cosy.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.cosy.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.cosy.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.cosy.service.listener.CompletionEventListener;
import com.tordenix.intellij.cosy.service.model.Features;
import com.tordenix.intellij.cosy.util.EditorUtil;
import com.tordenix.intellij.cosy.util.PsiUtils;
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

public class CommentTriggerChecker extends TriggerCheckerAdapter {

    private final static Logger LOG = Logger.getInstance(CommentTriggerChecker.class);

    /**
     * Maps a file-and-line key to a dismissal count; each put restarts the ten-second expiry, and
     * at most 100 keys are kept.
     */
    private final static Cache<String, Integer> CACHE;

    /**
     * A count of 2 or more makes check return false for that key until the entry expires or is
     * invalidated.
     */
    private static final int MAX_DISPOSE_COUNT = 2;

    static {
        CACHE = Caffeine.newBuilder()
                .expireAfterWrite(10, TimeUnit.SECONDS)
                .maximumSize(100)
                .build();
    }

    /**
     * Builds the key from the request's document URI and its position line, for example "uri_12".
     * The listener uses this key.
     */
    private static String getCacheKey(CompletionParams params) {
        return params.getTextDocument().getUri() + "_" + params.getPosition().getLine();
    }

    /**
     * Builds the key from the editor's file URL and the caret's logical line. A document without a
     * backing file gives "", so all such editors share one entry.
     */
    private static String getCacheKey(Editor editor) {
        FileDocumentManager fileDocumentManager = FileDocumentManager.getInstance();
        VirtualFile virtualFile = fileDocumentManager.getFile(editor.getDocument());
        if (virtualFile == null) {
            return "";
        }

        String path = virtualFile.getPresentableUrl();
        LogicalPosition position = editor.getCaretModel().getLogicalPosition();

        return path + "_" + position.line;
    }

    @Override
    public boolean check(TriggerCheckContext context) {
        if (context.getEditor() == null || context.getCaretElement() == null) {
            return false;
        }

        Editor editor = context.getEditor();
        PsiElement element = context.getCaretElement();

        // This checker only restricts comments, so any other element lets the trigger through.
        if (!PsiUtils.isCommentElement(element, editor)) {
            return true;
        }

        Document document = editor.getDocument();
        int offset = editor.getCaretModel().getOffset();
        int lineIndex = document.getLineNumber(offset);

        // The range runs from the caret to the end of its line, without the line separator.
        TextRange lineSuffixRange = TextRange.create(offset, document.getLineEndOffset(lineIndex));
        String lineSuffix = document.getText(lineSuffixRange);
        // Non-blank text after the caret means it sits mid-comment. That is allowed only with the
        // new NES feature and a lint error on this line.
        if (!StringUtils.isBlank(lineSuffix)){
            return CosyConfig.useNewNesFeature() && EditorUtil.hasLintErrorForNext(editor,lineIndex);
        }

        // With the comment limit feature off, end-of-comment triggers are never counted against.
        if (!Features.COMPLETION_COMMENT_LIMIT_ENABLE) {
            return true;
        }

        String cacheKey = getCacheKey(context.getEditor());

        Integer currentValue = CACHE.getIfPresent(cacheKey);
        // For example, after two disposals on the same line within ten seconds, currentValue is 2
        // and the trigger is skipped.
        if (currentValue != null && currentValue >= MAX_DISPOSE_COUNT) {
            LOG.debug("skip invalid comment completion. dispose count:" + currentValue + " for " + cacheKey);
            return false;
        }

        return true;
    }

    public static class CommentCompletionEventListener implements CompletionEventListener {

        @Override
        public void acceptCompletion(Editor editor, CosyEditorInlayItem inlayItem) {
            // Without a request no key can be built, so the event is ignored.
            if (inlayItem.getRequest() == null) {
                return;
            }

            // Locking on CACHE keeps this invalidate from interleaving with the
            // read-increment-write in disposeCompletion.
            synchronized (CACHE) {
                CACHE.invalidate(getCacheKey(inlayItem.getRequest().getParams()));
            }
        }

        @Override
        public void disposeCompletion(CosyEditorInlayList inlayList, InlayDisposeEventEnum disposeAction) {
            if (inlayList.getRequest() == null) {
                return;
            }

            // The read, increment and put happen under one lock so concurrent disposals are not
            // lost. A missing entry becomes 1, and 1 becomes 2, which reaches MAX_DISPOSE_COUNT.
            synchronized (CACHE) {
                String cacheKey = getCacheKey(inlayList.getRequest().getParams());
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
