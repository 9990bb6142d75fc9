/*
 * Validates an inline-edit action message against the project's cached session before routing it
 * to the handler for its action type. A message passes only if it reports success, its session id
 * matches the cached session, the session knows its request id, the request is not canceled, and
 * the request's editor is not disposed. Each failure is logged and the message dropped. When a
 * message passes, its cache id is stored on the request and the handler chosen through
 * InlineActionType runs.
 */
package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.intellij.openapi.diagnostic.Logger;

import javax.swing.SwingUtilities;

/**
 * InlineEdit 行动消息分发器
 * 负责接收 LSP 推送的行动消息，并根据 session 和 requestId 进行验证后分发给对应的处理器
 *
 */
public class InlineEditActionDispatcher {

    private static final Logger LOG = Logger.getInstance(InlineEditActionDispatcher.class);

    public void dispatch(InlineEditActionMessage message) {
        if (message == null) {
            LOG.warn("Received null action message");
            return;
        }
        LOG.debug("Dispatching inline edit action: " + message.getAction());
        if (message.isSuccess()) {
            // 检查 session 和 requestId 是否匹配
            InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(message.getProject());
            if (session != null && message.getSessionId().equals(session.getSessionId())) {
                InlineEditRequest currentRequest = session.getRequestById(message.getRequestId());
                if (currentRequest != null && currentRequest.getRequestId().equals(message.getRequestId())) {
                    // 检查是否已被取消
                    if (currentRequest.isCanceled()) {
                        LOG.warn("Request already canceled or new request initiated");
                        return;
                    }
                    // 检查 editor 是否已被销毁
                    if (currentRequest.getEditor().isDisposed()) {
                        LOG.warn("Editor is disposed");
                        return;
                    }
                    // The cache id is saved before handing off, so it is on the request even if
                    // the handler later rejects the message.
                    currentRequest.setCacheRequestId(message.getCacheId());
                    // 分发消息
                    doDispatch(message);
                } else {
                    LOG.warn("Request already canceled or new request initiated");
                }
            } else {
                LOG.warn("Session is null or mismatched");
            }
        } else {
            LOG.warn("Received unsuccessful action message: " + message.getMessage());
        }
    }

    private void doDispatch(InlineEditActionMessage message) {
        String actionType = message.getAction();
        // An unknown action throws IllegalArgumentException here, outside the try below, so it
        // reaches the caller of dispatch.
        InlineActionType actionTypeEnum = InlineActionType.getByActionType(actionType);
        boolean handled = false;
        InlineEditActionHandler handler = actionTypeEnum.getActionHandler();
        if (handler != null) {
            try {
                handled = handler.handle(message);
                if (handled) {
                    LOG.debug("Action " + actionType + " handled successfully");
                } else {
                    LOG.warn("Action " + actionType + " not handled");
                }
                // The status bar's generating state is cleared on the EDT whether or not the
                // handler accepted the message, but not when the handler threw.
                SwingUtilities.invokeLater(() -> CosyStatusBarWidget.setStatusBarGenerating(message.getProject(), false, false));
            } catch (Exception e) {
                LOG.warn("Error handling action " + actionType, e);
            }
        }
        // Also reached after an exception, since handled stays false.
        if (!handled) {
            LOG.warn("No handler found or failed to handle action type: " + actionType);
        }
    }
}
