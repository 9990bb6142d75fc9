/*
 * Defines a message bus topic that passes a font size to subscribers through syncFontSize; the
 * boxed Integer may be null.
 */
package com.tordenix.intellij.cosy.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface SyncFontSizeNotifier {

    Topic<SyncFontSizeNotifier> SYNC_FONT_SIZE_NOTIFICATION =
            Topic.create("Sync Font Size Notifier",SyncFontSizeNotifier.class);

    void syncFontSize(Integer fontSize);
}
