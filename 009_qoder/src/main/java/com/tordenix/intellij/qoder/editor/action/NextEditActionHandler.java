/*
 * Handles a next-edit message. After re-checking the session, request, cancellation and editor
 * state, it parses the payload into a RewriteCodeAction and records it on the request. It then
 * adapts the content's line breaks to the document and shifts the edit range by the line changes
 * of diffs the request already holds. Finally it renders the item on the EDT with a fresh
 * renderer, returning true once rendering is scheduled, before it has happened.
 */
package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.common.CosyCacheKeys;
import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;
import com.tordenix.intellij.qoder.core.lsp.model.model.RewriteCodeAction;
import com.tordenix.intellij.qoder.editor.model.DiffChangeModel;
import com.tordenix.intellij.qoder.editor.model.InlineEditRequest;
import com.tordenix.intellij.qoder.editor.model.InlineEditSession;
import com.tordenix.intellij.qoder.ui.statusbar.CosyStatusBarWidget;
import com.google.gson.Gson;
import com.intellij.diff.fragments.LineFragment;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.impl.DocumentImpl;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * 预测下一次编辑处理器
 */
public class NextEditActionHandler implements InlineEditActionHandler {
    
    private static final Logger LOG = Logger.getInstance(NextEditActionHandler.class);
    
    private final Gson gson = new Gson();
    
    @Override
    public boolean handle(InlineEditActionMessage message) {
        if (message.getProject() != null && message.getProject().isOpen()) {
            try {
                // 检查 session 和 requestId 是否匹配
                InlineEditSession session = CosyCacheKeys.KEY_INLINE_EDIT_SESSION.get(message.getProject());
                // Same checks as the dispatcher, repeated against the session cached at the time
                // the handler runs.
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
                if (currentRequest.getEditor().isDisposed()) {
                    LOG.warn("Editor is disposed");
                    return false;
                }
                // 保存 cacheRequestId
                currentRequest.setCacheRequestId(message.getCacheId());
                // 将 JsonObject 转换为 RewriteCodeAction
                RewriteCodeAction item = gson.fromJson(message.getData(), RewriteCodeAction.class);
                // Unlike rewrite_code, blank content is allowed here; only a missing edit range
                // rejects the item.
                if (item == null || item.getEditRange() == null) {
                    LOG.warn("Invalid inline edit item: " + item);
                    return false;
                }
                // 记录 action 类型到结果 map
                currentRequest.setActionResult(InlineActionType.NEXT_EDIT.getActionType(), item);
                //换行符
                Document document = currentRequest.getEditor().getDocument();
                // For documents that do not accept \r, every carriage return is removed from the
                // content.
                if (document instanceof DocumentImpl && !((DocumentImpl) document).acceptsSlashR()) {
                    String replace = StringUtils.remove(item.getContent(), '\r');
                    item.setContent(replace);
                }
                // 按已有 diff 的行数变化平移编辑范围
                int delta = getDelta(item, currentRequest);
                // Both ends move by the same delta, so the range keeps its height. For example,
                // start 20 and end 22 with delta 3 become 23 and 25.
                if (0 != delta) {
                    item.getEditRange().getStart().setLine(item.getEditRange().getStart().getLine() + delta);
                    item.getEditRange().getEnd().setLine(item.getEditRange().getEnd().getLine() + delta);
                }
                ApplicationManager.getApplication().invokeLater(() -> {
                    // A new renderer replaces the request's previous one before rendering, whereas
                    // rewrite_code reuses the existing renderer.
                    currentRequest.setRender(currentRequest.createRender());
                    currentRequest.getRender().renderInlineEditItem(item);
                    CosyStatusBarWidget.setStatusBarGenerating(message.getProject(), false, false);
                });
                return true;
            } catch (Exception e) {
                LOG.error("Failed to handle rewrite code action", e);
                return false;
            }
        }
        LOG.warn("Project is null or closed");
        return false;
    }
    
    /**
     * Sums line-count changes from every diff model on the request. A fragment counts only when
     * its side-2 start is at or before the item's start line as read before any shift.
     */
    private int getDelta(RewriteCodeAction item, InlineEditRequest currentRequest) {
        int delta = 0;
        int startLine = item.getEditRange().getStart().getLine();
        for (DiffChangeModel mode : currentRequest.getDiffChangeModels()) {
            List<LineFragment> fragments = mode.getDiffResult();
            if (mode.isOnlyDeleted()) {
                for (LineFragment fragment : fragments) {
                    if (startLine >= fragment.getStartLine2()) {
                        delta += fragment.getStartLine1() - fragment.getEndLine1();
                    }
                }
            } else {
                for (LineFragment fragment : fragments) {
                    if (startLine >= fragment.getStartLine2()) {
                        // The net change per fragment is side-2 lines minus side-1 lines. For
                        // example, side 1 from 5 to 7 and side 2 from 5 to 10 give (10 - 5) - (7 -
                        // 5) = 3.
                        delta += fragment.getEndLine2() - fragment.getStartLine2() - (fragment.getEndLine1() - fragment.getStartLine1());
                    }
                }
            }
        }
        return delta;
    }
}
