/*
 * Message-bus topic that delivers an ActiveFileInfo to subscribers through notifySelectedCode. It
 * is a separate channel from the active-file topic, which carries the same type.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.intellij.util.messages.Topic;

public interface EditorSelectedCodeNotifier {
    Topic<EditorSelectedCodeNotifier> EDITOR_SELECTED_CODE_NOTIFICATION = Topic.create("Editor Selected Code Notifier", EditorSelectedCodeNotifier.class);

    void notifySelectedCode(ActiveFileInfo activeFileInfo);
}
