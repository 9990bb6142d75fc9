/*
 * Declares a message bus topic that passes a single memory id string to every subscriber through
 * openMemoryRecordPage.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface OpenMemoryRecordPageNotifier {
    Topic<OpenMemoryRecordPageNotifier> OPEN_MEMORY_RECORD_PAGE_NOTIFIER =
            Topic.create("Open Memory Record Page Notifier", OpenMemoryRecordPageNotifier.class);
    void openMemoryRecordPage(String memoryId);
}
