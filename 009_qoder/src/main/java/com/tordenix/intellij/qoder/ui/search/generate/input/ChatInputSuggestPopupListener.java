/*
 * Keeps the context add button's resident focus on while a suggestion popup is showing, setting it
 * in beforeShown and clearing it in onClosed, so the flag follows the popup's lifetime.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.intellij.openapi.ui.popup.JBPopupListener;
import com.intellij.openapi.ui.popup.LightweightWindowEvent;

public class ChatInputSuggestPopupListener implements JBPopupListener {
    private final ChatInputContext chatInputContext;

    public ChatInputSuggestPopupListener(ChatInputContext chatInputContext) {
        this.chatInputContext = chatInputContext;
    }

    @Override
    public void beforeShown(LightweightWindowEvent event) {
        chatInputContext.getInputMainPanel().getInputTagsPanel().getContextAddButton().setResidentFocus(true);
    }

    @Override
    public void onClosed(LightweightWindowEvent event) {
        chatInputContext.getInputMainPanel().getInputTagsPanel().getContextAddButton().setResidentFocus(false);
    }
}
