/*
 * Message-bus topic that passes AWT Transferable content and a source string to subscribers when a
 * file paste is published.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.intellij.util.messages.Topic;

import java.awt.datatransfer.Transferable;

public interface EditorFilePasteNotifier {
    Topic<EditorFilePasteNotifier> EDITOR_PASTE_FILE_NOTIFICATION = Topic.create("Editor Paste File Notifier", EditorFilePasteNotifier.class);

    void notifyPasteFile(Transferable content, String source);
}
