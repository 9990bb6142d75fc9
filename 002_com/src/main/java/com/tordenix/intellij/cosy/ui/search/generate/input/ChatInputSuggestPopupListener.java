/*
 * Keeps the context add button marked as resident-focused while the suggestion popup it is
 * attached to is open.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

import org.jetbrains.annotations.NotNull;

/**
 * popup 监听器，用以处理 入口按钮 的显示状态
 */
public class ChatInputSuggestPopupListener implements JBPopupListener {

    private final ChatInputContext chatInputContext;

    public ChatInputSuggestPopupListener(ChatInputContext chatInputContext) {
        this.chatInputContext = chatInputContext;
    }
    @Override
    public void beforeShown(@NotNull LightweightWindowEvent event) {
        // Set before the popup appears so the button already shows its state when the popup
        // becomes visible.
        chatInputContext.getInputMainPanel().getInputTagsPanel().getContextAddButton().setResidentFocus(true);
    }

    @Override
    public void onClosed(@NotNull LightweightWindowEvent event) {
        // Cleared on every close, whether accepted or cancelled, so the flag does not outlive the
        // popup.
        chatInputContext.getInputMainPanel().getInputTagsPanel().getContextAddButton().setResidentFocus(false);

    }
}
