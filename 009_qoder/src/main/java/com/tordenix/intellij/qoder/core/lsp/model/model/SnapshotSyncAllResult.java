/*
 * Lombok bean grouping snapshots, working-space files, current snapshot and session ids, type and
 * project path.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.Data;

@Data
public class SnapshotSyncAllResult {
    private List<SnapshotInfo> snapshots;

    private List<WorkingSpaceFileInfo> workingSpaceFiles;

    private String currentSnapshotId;

    /**
     * Lombok leaves this hand-written getter in place and skips generating its own.
     */
    public String getCurrentSnapshotId() {
        return currentSnapshotId;
    }

    private String currentSessionId;

    private String type;

    private String projectPath;
}
