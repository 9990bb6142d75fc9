/*
 * Declares a message bus topic with no arguments. Publishing activateChange calls that method on
 * every listener subscribed to it.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

public interface InlineEditFocusedNotifier {
    Topic<InlineEditFocusedNotifier> INLINE_EDIT_FOCUSED_NOTIFIER =
            Topic.create("Inline Edit Focused Notifier", InlineEditFocusedNotifier.class);

    void activateChange();
}
