/*
 * Defines a message bus topic that sends a single boolean answering state to subscribers through
 * onAnsweringStateChange.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface AnsweringStateNotifier {

    /**
     * 对话输出状态
     */
    Topic<AnsweringStateNotifier> ANSWERING_STATE_NOTIFICATION =
            Topic.create("Answering State Notifier",AnsweringStateNotifier.class);

    void onAnsweringStateChange(boolean state);

}
