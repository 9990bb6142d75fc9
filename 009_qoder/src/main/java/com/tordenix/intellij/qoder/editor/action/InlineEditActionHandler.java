package com.tordenix.intellij.qoder.editor.action;

import com.tordenix.intellij.qoder.core.lsp.model.model.InlineEditActionMessage;

/**
 * Implementations are shared singletons held by InlineActionType, and they may be called off the
 * UI thread.
 */
public interface InlineEditActionHandler {
    
    /**
     * 处理 InlineEdit 行动消息
     * 如果处理器成功处理了消息则返回 true，否则返回 false
     */
    boolean handle(InlineEditActionMessage message);
}
