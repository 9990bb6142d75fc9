/*
 * Handles a next-edit-location message, which names the line to edit next. After the session,
 * request and cancellation checks, it stores the message's cache id and parses the payload. When
 * the payload says rewrite code is present, the location is only recorded on the request.
 * Otherwise an automatic inline edit is triggered at the end of that line, on the EDT.
 */
package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.core.lsp.model.model.NextEditLocationAction;
import com.tordenix.intellij.qoder.editor.CosyInlineEditManager;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Editor;

/**
 * 预测接下来要 edit 的行
 *
 */
public class NextEditLocationActionHandler implements InlineEditActionHandler {
    
    private static final Logger LOG = Logger.getInstance(NextEditLocationActionHandler.class);
    
    private final Gson gson = new Gson();
    
    @Override
    public boolean handle(InlineEditActionMessage message) {
        if (message.getProject() != null && message.getProject().isOpen()) {
            try {
                // 检查 session 和 requestId 是否匹配
                InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(message.getProject());
                // A session mismatch returns false here without logging.
                if (session == null || !message.getSessionId().equals(session.getSessionId())) {
                    return false;
                }
                InlineEditRequest currentRequest = session.getRequestById(message.getRequestId());
                if (currentRequest == null || !currentRequest.getRequestId().equals(message.getRequestId())) {
                    LOG.warn("Request already canceled or new request initiated");
                    return false;
                }
                if (currentRequest.isCanceled()) {
                    LOG.warn("Request already canceled or new request initiated");
                    return false;
                }
                currentRequest.setCacheRequestId(message.getCacheId());
                // next_edit_location: 有改写代码时缓存 edit 行号，否则在该行触发 inline edit
                JsonObject data = message.getData();
                // Checked before parsing, so an absent payload is logged and rejected instead of
                // reaching Gson.
                if (data == null) {
                    LOG.warn("Empty data in next_edit_location message");
                    return false;
                }
                // 将 JsonObject 转换为 NextEditLocationAction
                NextEditLocationAction item = gson.fromJson(message.getData(), NextEditLocationAction.class);
                if (item == null || item.getNextLineNumber() == null) {
                    LOG.warn("Invalid next edit location item: " + item);
                    return false;
                }
                // A null hasRewriteCode counts as false, so the message then triggers an inline
                // edit instead of being cached.
                boolean hasRewriteCode = item.getHasRewriteCode() != null && item.getHasRewriteCode();
                if (hasRewriteCode) {
                    // 记录 action 类型到结果 map
                    currentRequest.setActionResult(InlineActionType.NEXT_EDIT_LOCATION.getActionType(), item);
                    LOG.debug("Cached next edit location: " + item.getNextLineNumber());
                    return true;
                }
                // Unboxed after the null check above. The editor is captured now so the deferred
                // call uses the request's editor.
                int nextLine = item.getNextLineNumber();
                Editor editor = currentRequest.getEditor();
                // Runs on the EDT after handle has already returned true.
                ApplicationManager.getApplication().invokeLater(() -> inlineEditOnLine(editor, nextLine));
                return true;
            } catch (Exception e) {
                LOG.error("Failed to handle next edit location action", e);
                return false;
            }
        }
        LOG.warn("Project is null or closed");
        return false;
    }

    /**
     * lineNumber is a zero-based document line and must exist in the document, or getLineEndOffset
     * throws. The inline edit is requested at that line's end offset in AUTO mode.
     */
    private void inlineEditOnLine (Editor editor, int lineNumber){
        LOG.debug("trigger inline edit at next edit location: " + lineNumber);
        int offset = editor.getDocument().getLineEndOffset(lineNumber);
        CosyInlineEditManager.getInstance().inlineEdit(editor, offset, InlineTriggerModeEnum.AUTO);
    }

}
