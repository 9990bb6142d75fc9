/*
 * Message-bus topic that delivers a ChatCodeChangeApplyResult to subscribers once applying a chat
 * code change has finished.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.chat.model.result.ChatCodeChangeApplyResult;
import com.intellij.util.messages.Topic;

public interface ChatCodeChangeApplyFinishNotifier {
    Topic<ChatCodeChangeApplyFinishNotifier> CHAT_CODE_CHANGE_APPLY_NOTIFICATION
        = Topic.create("Chat Code Change Apply Finish Notifier", ChatCodeChangeApplyFinishNotifier.class);

    void applyFinishNotify(ChatCodeChangeApplyResult chatCodeChangeApplyResult);
}
