/*
 * Defines an IntelliJ message bus topic that publishers use to hand subscribers the active file's
 * details through addToChat.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.intellij.util.messages.Topic;

public interface AddFileToChatNotifier {

    /**
     * 添加到对话
     */
    Topic<AddFileToChatNotifier> ADD_TO_CHAT_NOTIFICATION =
            Topic.create("Add File To Chat Notifier",AddFileToChatNotifier.class);

    void addToChat(ActiveFileInfo activeFileInfo);

}
