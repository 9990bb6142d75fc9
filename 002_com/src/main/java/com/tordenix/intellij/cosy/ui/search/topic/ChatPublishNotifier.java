/*
 * Message-bus topic delivering a ChatNoticeRequest to each subscriber's publishNotice when a
 * request is published on the bus.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.cosy.chat.model.ChatNoticeRequest;
import com.intellij.util.messages.Topic;

public interface ChatPublishNotifier {

    Topic<ChatPublishNotifier> CHAT_PUBLISH_NOTIFIER_NOTIFICATION = Topic.create("Chat Publish Notifier", ChatPublishNotifier.class);

    void publishNotice(ChatNoticeRequest request);
}
