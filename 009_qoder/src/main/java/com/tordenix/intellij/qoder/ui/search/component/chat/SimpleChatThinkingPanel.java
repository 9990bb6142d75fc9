/*
 * A thinking panel whose counter also stops when the project message bus publishes the simple-chat
 * thinking stop topic. The constructor subscribes on a fresh connection, and each stop event calls
 * stopTimer.
 */
package com.tordenix.intellij.qoder.ui.search.component.chat;

import com.tordenix.intellij.qoder.ui.search.topic.SimpleChatThinkingStreamStopNotifier;
import com.intellij.openapi.project.Project;
import com.intellij.util.messages.MessageBusConnection;

public class SimpleChatThinkingPanel extends ChatThinkingPanel {

    public SimpleChatThinkingPanel(Project project, boolean isRecoverSession, Long thinkTime) {
        super(isRecoverSession, thinkTime);

        MessageBusConnection messageBusConnection = project.getMessageBus().connect();
        messageBusConnection.subscribe(SimpleChatThinkingStreamStopNotifier.SIMPLE_CHAT_THINKING_STOP_NOTIFICATION, (SimpleChatThinkingStreamStopNotifier)this::stop);
    }

    private void stop() {
        this.stopTimer();
    }
}
