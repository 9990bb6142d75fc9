/*
 * Handles a rewrite_code message by rendering the proposed rewrite with the request's existing
 * renderer. It re-checks the cached session, the request id, cancellation and editor disposal,
 * then saves the cache id. It parses the payload into a RewriteCodeAction and records it on the
 * request. It strips carriage returns when the document does not accept them, then schedules
 * rendering on the EDT.
 */
package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.google.gson.Gson;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;

import org.apache.commons.lang3.StringUtils;

public class RewriteCodeActionHandler implements InlineEditActionHandler {
    
    private static final Logger LOG = Logger.getInstance(RewriteCodeActionHandler.class);
    
    private final Gson gson = new Gson();
    
    @Override
    public boolean handle(InlineEditActionMessage message) {
        if (message.getProject() != null && message.getProject().isOpen()) {
            try {
                // 检查 session 和 requestId 是否匹配
                InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(message.getProject());
                // Repeats the dispatcher's checks against the session cached when the handler
                // runs, so a request canceled in the meantime is dropped.
                if (session == null || !message.getSessionId().equals(session.getSessionId())) {
                    LOG.warn("Session is null or mismatched");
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
                // 检查 editor 是否已被销毁
                if (currentRequest.getEditor().isDisposed()) {
                    LOG.warn("Editor is disposed");
                    return false;
                }
                // 保存 cacheRequestId
                currentRequest.setCacheRequestId(message.getCacheId());
                // 将 JsonObject 转换为 RewriteCodeAction
                RewriteCodeAction item = gson.fromJson(message.getData(), RewriteCodeAction.class);
                // Content must be non-blank and an edit range must be present; next_edit accepts
                // blank content, but this action does not.
                if (item == null || StringUtils.isBlank(item.getContent()) || item.getEditRange() == null) {
                    LOG.warn("Invalid inline edit item: " + item);
                    return false;
                }
                // 记录 action 类型到结果 map
                currentRequest.setActionResult(InlineActionType.REWRITE_CODE.getActionType(), item);
                //换行符
                Document document = currentRequest.getEditor().getDocument();
                if (document instanceof DocumentImpl && !((DocumentImpl) document).acceptsSlashR()) {
                    String replace = StringUtils.remove(item.getContent(), '\r');
                    item.setContent(replace);
                }
                // 处理内联编辑内容
                ApplicationManager.getApplication().invokeLater(() -> {
                    // Uses the renderer already on the request instead of creating one, so
                    // getRender must return a renderer when this runs.
                    currentRequest.getRender().renderInlineEditItem(item);
                    CosyStatusBarWidget.setStatusBarGenerating(message.getProject(), false, false);
                });
                // True means rendering is scheduled, not done.
                return true;
            } catch (Exception e) {
                LOG.error("Failed to handle rewrite code action", e);
                return false;
            }
        }
        LOG.warn("Project is null or closed");
        return false;
    }
}
