/*
 * Declares a message bus topic that passes a WorkspaceFileSyncResult for modified files. It uses
 * the same payload type as the added-file topic but is a separate channel with its own listeners.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.WorkspaceFileSyncResult;
import com.intellij.util.messages.Topic;

public interface WorkspaceFileModifiedNotifier {
    Topic<WorkspaceFileModifiedNotifier> WORKSPACE_FILE_MODIFIED_NOTIFICATION =
            Topic.create("Workspace File Modified Notifier", WorkspaceFileModifiedNotifier.class);
    void syncWorkspaceFileModified(WorkspaceFileSyncResult result);
}
