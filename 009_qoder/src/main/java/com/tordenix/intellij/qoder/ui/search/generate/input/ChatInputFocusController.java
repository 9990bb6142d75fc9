/*
 * Moves keyboard focus between the chat input text area and the context tags panel when a
 * focus-move event arrives on the project message bus. The constructor subscribes straight away,
 * and each event's integer code selects one action: hand focus from the text area to the first
 * tag, return it from a tag to the text area, step to the previous or next tag, or focus the slot
 * one past the last tag.
 */
package com.tordenix.intellij.qoder.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.generate.input.ChatInputTextArea;
import com.tordenix.intellij.qoder.ui.search.topic.ChatInputFocusMoveNotifier;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import org.jetbrains.annotations.NotNull;

public class ChatInputFocusController {
    private static final Logger LOG = Logger.getInstance(ChatInputFocusController.class);

    ChatInputContext inputContext;

    ChatInputTextArea textArea;

    public ChatInputFocusController(@NotNull ChatInputContext inputContext, @NotNull ChatInputTextArea textArea) {
        this.inputContext = inputContext;
        this.textArea = textArea;
        setupEvent(inputContext.getProject());
    }

    private void setupEvent(Project project) {
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(ChatInputFocusMoveNotifier.TOPIC, this::notifyMoveFocus);
    }

    private void notifyMoveFocus(int direction) {
        ChatContextTagsPanel tagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();
        if (direction == 2) {
            if (textArea.isFocusOwner()) {
                tagsPanel.focusTag(0);
            }
        } else if (direction == 3) {
            // Codes 3, 0 and 1 navigate from a focused tag, so each of them ignores the event
            // while the text area owns focus.
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();
            if (curIndex >= 0 && !textArea.isFocusOwner()) {
                textArea.requestFocusInWindow();
            }
        } else if (direction == 0) {
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();
            // Index 0 has no earlier tag, so nothing moves there; index 2 moves focus to 1.
            if (curIndex > 0) {
                tagsPanel.focusTag(curIndex - 1);
            }
        } else if (direction == 1) {
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();
            if (curIndex >= 0 || curIndex < tagsPanel.getComponentCount() - 1) {
                tagsPanel.focusTag(curIndex + 1);
            }
        } else if (direction == 4) {
            // The tag count is passed as the index, so with 3 tags this calls focusTag(3).
            tagsPanel.focusTag(tagsPanel.getTags().size());
        }
    }
}
