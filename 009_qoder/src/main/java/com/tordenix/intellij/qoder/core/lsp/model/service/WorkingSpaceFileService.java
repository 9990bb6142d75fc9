package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.ListWorkingSpaceFileResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.UpdateWorkingSpaceFileContentRequest;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileContent;
import com.tordenix.intellij.qoder.core.lsp.model.model.WorkingSpaceFileParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListWorkingSpaceFileBySnapshotParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.WorkingSpaceFileOperateParams;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * WorkingSpaceFileService
 */
@JsonSegment("workingSpaceFile")
public interface WorkingSpaceFileService {

    /**
     * 文件操作
     *
     * @param operateParam 操作文件的参数
     * @return responseBody
     */
    @JsonRequest("operate")
    CompletableFuture<OperateCommonResult> operate(WorkingSpaceFileOperateParams operateParam);

    /**
     * 获取指定快照下的文件列表
     */
    @JsonRequest("listBySnapshot")
    CompletableFuture<ListWorkingSpaceFileResult> listBySnapshot(ListWorkingSpaceFileBySnapshotParams params);

    /**
     * 获取文件上一个稳定版本的内容
     *
     * @param param 获取文件参数
     * @return responseBody
     */
    @JsonRequest("getLastStableContent")
    CompletableFuture<WorkingSpaceFileContent> getLastStableContent(WorkingSpaceFileParams param);

    /**
     * 获取指定工作区文件全部内容
     *
     * @param param 获取文件参数
     * @return responseBody
     */
    @JsonRequest("getFullContent")
    CompletableFuture<WorkingSpaceFileContent> getFullContent(WorkingSpaceFileParams param);

    /**
     * 更新指定工作区文件内容
     *
     * @param request
     * @return responseBody
     */
    @JsonRequest("updateContent")
    CompletableFuture<OperateCommonResult> updateContent(UpdateWorkingSpaceFileContentRequest request);
}
