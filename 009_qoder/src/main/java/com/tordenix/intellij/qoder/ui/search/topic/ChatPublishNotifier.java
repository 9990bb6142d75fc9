/*
 * Message-bus topic that hands subscribers a ChatNoticeRequest through publishNotice, one request
 * per call.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.chat.model.ChatNoticeRequest;
import com.intellij.util.messages.Topic;

public interface ChatPublishNotifier {
    Topic<ChatPublishNotifier> CHAT_PUBLISH_NOTIFIER_NOTIFICATION = Topic.create("Chat Publish Notifier",
            ChatPublishNotifier.class);

    void publishNotice(ChatNoticeRequest chatNoticeRequest);
}
