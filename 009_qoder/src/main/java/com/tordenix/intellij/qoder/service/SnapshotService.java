/*
 * Project-scoped contract for listing a session's snapshots, operating on a snapshot, and listing
 * working-space files either by snapshot id or through a parameter object.
 */
package com.tordenix.intellij.qoder.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.SnapshotInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileInfo;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams;
import com.intellij.openapi.project.Project;

import java.util.List;

public interface SnapshotService {
    List<SnapshotInfo> listSnapshotsBySession(Project project, String sessionId);

    /**
     * Returns a boxed Boolean, so null is possible besides true and false.
     */
    Boolean operate(Project project, SnapshotOperateParams params);

    List<WorkingSpaceFileInfo> listWorkingSpaceFilesBySnapshot(Project project, String snapshotId);

    List<WorkingSpaceFileInfo> listWorkingSpaceFiles(Project project, ListWorkingSpaceFileBySnapshotParams params);
}
