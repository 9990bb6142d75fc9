/*
 * Declares a message bus topic that passes a WorkspaceFileSyncResult for added files. It uses the
 * same payload type as the modified-file topic but is a separate channel with its own listeners.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.intellij.util.messages.Topic;

public interface WorkspaceFileAddedNotifier {
    Topic<WorkspaceFileAddedNotifier> WORKSPACE_FILE_ADDED_NOTIFICATION =
            Topic.create("Workspace File Added Notifier", WorkspaceFileAddedNotifier.class);
    void syncWorkspaceFileAdded(WorkspaceFileSyncResult result);
}
