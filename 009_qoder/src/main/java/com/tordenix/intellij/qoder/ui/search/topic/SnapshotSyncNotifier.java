/*
 * Declares a message bus topic that hands a SnapshotSyncAllResult to every subscriber through
 * syncSnapshot whenever a snapshot sync is published.
 */
package com.tordenix.intellij.qoder.ui.search.topic;

import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotSyncAllResult;
import com.intellij.util.messages.Topic;

public interface SnapshotSyncNotifier {
    Topic<SnapshotSyncNotifier> SNAPSHOT_SYNC_NOTIFICATION =
            Topic.create("Snapshot Sync Notifier", SnapshotSyncNotifier.class);

    void syncSnapshot(SnapshotSyncAllResult result);
}
