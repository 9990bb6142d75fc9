package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.cosy.ui.chat.AIDevFilePanel.FileItem;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileChangedTypeEnum;
import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;
import com.tordenix.intellij.qoder.ui.search.model.Snapshot;
import com.tordenix.intellij.qoder.util.FileUtil;

import lombok.Data;

/**
 * A file the agent changed in a snapshot of its working space, as the language server lists it:
 * how it was changed (mode), how far the change is applied (status), its versions and line counts.
 */
@Data
public class WorkingSpaceFileInfo {
    private String id;

    private String sessionId;

    private String snapshotId;

    private String fileId;

    private String mode;

    private String status;

    private String version;

    private String versionCount;

    private String message;

    private String content;

    private DiffInfo diffInfo;

    private DiffInfo lastDiffInfo;

    /**
     * The row the agent's file list shows for this file in the snapshot.
     */
    public FileItem buildFileItem(Snapshot snapshot) {
        FileItem item = new FileItem();
        item.setId(id);
        item.setSessionId(sessionId != null ? sessionId : snapshot == null ? null : snapshot.getSessionId());
        item.setSnapshot(snapshot);
        item.setFileId(fileId);
        item.setName(FileUtil.getFileName(fileId));
        item.setPath(fileId);
        item.setChangedType(AIDevFileChangedTypeEnum.getById(mode));
        if (diffInfo != null) {
            item.setAddedLines(count(diffInfo.getAdd()));
            item.setDeletedLines(count(diffInfo.getDelete()));
            item.setAddedChars(count(diffInfo.getAddChars()));
            item.setDeletedChars(count(diffInfo.getDelChars()));
        }
        if (lastDiffInfo != null) {
            item.setLastAddedLines(count(lastDiffInfo.getAdd()));
            item.setLastDeletedLines(count(lastDiffInfo.getDelete()));
            item.setLastAddedChars(count(lastDiffInfo.getAddChars()));
            item.setLastDeletedChars(count(lastDiffInfo.getDelChars()));
        }
        item.setStatus(AIDevFileStatusEnum.getById(status));
        item.setVersion(version);
        item.setVersionCount(versionCount);
        item.setMessage(message);
        return item;
    }

    private static int count(Integer value) {
        return value == null ? 0 : value;
    }
}
