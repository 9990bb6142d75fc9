/*
 * Message-bus topic that sends subscribers an int direction. What each value means is left to
 * publishers and subscribers to agree on.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

/**
 * 通知输入框移动焦点
 *
 */
public interface ChatInputFocusMoveNotifier {

    Topic<ChatInputFocusMoveNotifier> TOPIC = Topic.create("Chat Input Focus Move Notifier", ChatInputFocusMoveNotifier.class);

    /**
     * 移动焦点
     *
     * @param direction 移动的方向
     */
    void notifyMoveFocus(int direction);
}
