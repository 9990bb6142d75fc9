/*
 * Common base for the chat input's clipboard actions: it keeps the target text area and the
 * session type read from its input context when the action is built. DumbAware keeps the actions
 * usable during indexing, and UpdateInBackground lets the platform run update off the event
 * thread.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input.actions;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.UpdateInBackground;
import com.intellij.openapi.project.DumbAware;

import javax.swing.Icon;

public abstract class ChatInputBaseAction extends AnAction implements DumbAware, UpdateInBackground {
    protected final ChatInputTextArea chatInputTextArea;
    protected final String sessionType;

    public ChatInputBaseAction(ChatInputTextArea chatInputTextArea, String text, String description, Icon icon) {
        super(text, description, icon);
        this.chatInputTextArea = chatInputTextArea;
        // Captured once, so a later change to the context's session type is not seen by this
        // action.
        this.sessionType = chatInputTextArea.getChatInputContext().getSessionType();
    }
}
