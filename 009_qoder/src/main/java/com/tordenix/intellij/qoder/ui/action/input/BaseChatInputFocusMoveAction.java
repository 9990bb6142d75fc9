package com.tordenix.intellij.qoder.ui.action.input;

import com.tordenix.intellij.qoder.completion.action.QoderAction;
import com.tordenix.intellij.qoder.ui.search.topic.ChatInputFocusMoveNotifier;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.Project;

/**
 * A key of the chat input that moves the focus between the text and the context tags; the input
 * of the project listening on the topic does the move.
 */
public abstract class BaseChatInputFocusMoveAction extends AnAction implements DumbAware, QoderAction {
    /**
     * Direction: 0 left, 1 right, 2 up, 3 down.
     */
    protected void moveFocus(AnActionEvent e, int direction) {
        Project project = e.getProject();
        if (project == null || project.isDisposed()) {
            return;
        }
        project.getMessageBus().syncPublisher(ChatInputFocusMoveNotifier.TOPIC).notifyMoveFocus(direction);
    }
}
