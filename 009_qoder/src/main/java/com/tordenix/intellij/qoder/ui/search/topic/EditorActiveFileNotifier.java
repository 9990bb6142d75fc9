/*
 * Message-bus topic that delivers an ActiveFileInfo to subscribers through notifyActiveFile. The
 * selected-code and add-to-chat topics carry the same type.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.ui.search.model.ActiveFileInfo;
import com.intellij.util.messages.Topic;

public interface EditorActiveFileNotifier {
    Topic<EditorActiveFileNotifier> EDITOR_ACTIVE_FILE_NOTIFICATION = Topic.create("Editor Active File Notifier", EditorActiveFileNotifier.class);

    void notifyActiveFile(ActiveFileInfo activeFileInfo);
}
