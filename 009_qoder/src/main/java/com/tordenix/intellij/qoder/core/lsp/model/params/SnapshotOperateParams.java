/*
 * Request parameters for a version-snapshot operation, assembled through Lombok's builder with
 * @Data accessors. They carry the operation type, the working-space files involved with their
 * per-file change counts and status, and a nested target naming a snapshot and chat record.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.chat.enums.aidev.AIDevFileStatusEnum;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class SnapshotOperateParams {
    /**
     * 版本快照接口操作id
     */
    private String id;

    /**
     * Plain string with no allowed values enforced here.
     */
    private String opType;

    private List<WorkingSpaceFileToOperate> workingSpaceFiles;

    private OperateTargetInfo params;

    @Data
    @Builder
    public static class WorkingSpaceFileToOperate {
        /**
         * Both this id and fileId are kept per file entry.
         */
        private String id;

        private String fileId;

        private String content;

        /**
         * 变更新增行数
         */
        private int addedLines;

        /**
         * 变更删除行数
         */
        private int deletedLines;

        /**
         * 变更新增字符数
         */
        private int addedChars;

        /**
         * 变更删除字符数
         */
        private int deletedChars;

        /**
         * 变更文件状态
         */
        private AIDevFileStatusEnum status;
    }

    @Data
    @Builder
    public static class OperateTargetInfo {
        private String targetSnapshotId;

        private String targetChatRecordId;
    }
}
