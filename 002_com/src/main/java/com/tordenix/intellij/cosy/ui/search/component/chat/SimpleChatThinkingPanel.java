/*
 * Thinking panel for simple chat that stops its seconds counter when the project message bus
 * publishes the simple-chat thinking-stop topic.
 */
package com.tordenix.intellij.cosy.ui.search.component.chat;

import com.tordenix.intellij.cosy.ui.search.topic.SimpleChatThinkingStreamStopNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

/**
 * 负责简单对话场景的深度思考展示
 */
public class SimpleChatThinkingPanel extends ChatThinkingPanel {
    /**
     * Subscribes after the parent constructor has started any timer, so a stop notification halts
     * it.
     */
    public SimpleChatThinkingPanel(Project project, boolean isRecoverSession, Long thinkTime) {
        super(isRecoverSession, thinkTime);
        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(SimpleChatThinkingStreamStopNotifier.SIMPLE_CHAT_THINKING_STOP_NOTIFICATION, this::stop);
    }

    private void stop() {
        this.stopTimer();
    }
}
