/*
 * Moves keyboard focus between the chat input text area and the context tags panel in response to
 * focus-move events published on the project's message bus. The constructor subscribes at once, so
 * every instance starts reacting to the topic as soon as it is built. Each event carries an
 * integer direction code that selects one branch of notifyMoveFocus. Both fields are set before
 * the subscription and are read on each event.
 */
package com.tordenix.intellij.cosy.ui.search.generate.input;

import com.tordenix.intellij.cosy.ui.search.topic.ChatInputFocusMoveNotifier;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

import org.jetbrains.annotations.NotNull;

/**
 * Description:
 * 聊天输入框焦点切换控制器
 **/
public class ChatInputFocusController {

    private static final Logger LOG = Logger.getInstance(ChatInputFocusController.class);

    /**
     * 输入框上下文
     */
    ChatInputContext inputContext;

    ChatInputTextArea textArea;

    public ChatInputFocusController(@NotNull ChatInputContext inputContext,
        @NotNull ChatInputTextArea textArea) {
        this.inputContext = inputContext;
        this.textArea = textArea;

        setupEvent(inputContext.getProject());
    }

    private void setupEvent(Project project) {
        // Each controller opens its own connection on the project's message bus, so a second
        // instance for the same project would receive every event as well.
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();

        messageBusConnection.subscribe(ChatInputFocusMoveNotifier.TOPIC, this::notifyMoveFocus);
    }

    /**
     * Direction codes: 2 moves from the text area to the first tag, 3 returns to the text area, 0
     * and 1 step to the previous and next tag, and 4 focuses the trailing button after the last
     * tag; other values do nothing.
     */
    private void notifyMoveFocus(int direction) {
        ChatContextTagsPanel tagsPanel = inputContext.getInputMainPanel().getInputTagsPanel();

        if (direction == 2) {
            // 从输入区域移动到上下文面板
            if (textArea.isFocusOwner()) {
                tagsPanel.focusTag(0);
            }
        } else if (direction == 3) {
            // 返回输入区域
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();
            // A negative index means no tag currently has focus, so there is nothing to return
            // from.
            if (curIndex < 0) {
                // 未被聚焦//不处理
            } else if (!textArea.isFocusOwner()) {
                textArea.requestFocusInWindow();
            }
        } else if (direction == 0) {
            // 聚焦到前一个tag
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();

            // Index 0 has no previous tag and -1 means nothing is focused, so both leave focus
            // unchanged.
            if (curIndex > 0) {
                tagsPanel.focusTag(curIndex - 1);
            }
        } else if (direction == 1) {
            // 聚焦到后一个tag
            if (textArea.isFocusOwner()) {
                return;
            }
            int curIndex = tagsPanel.getFocusIndex();
            // With a component count of 3, index 2 counts as last and stays, while index 1 moves
            // to 2.
            if (curIndex < 0 || curIndex >= tagsPanel.getComponentCount() - 1) {
                // 未被聚焦||已移动到最后一个元素//不处理
            } else {
                tagsPanel.focusTag(curIndex + 1);
            }
        } else if (direction == 4) {
            // 聚焦到末尾按钮
            tagsPanel.focusTag(tagsPanel.getTags().size());
        }
    }
}
