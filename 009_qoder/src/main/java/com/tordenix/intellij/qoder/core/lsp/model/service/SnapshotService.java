package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.ListSnapshotsResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.ListSnapshotsBySessionParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SnapshotOperateParams;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * snapshot operate server
 */
@JsonSegment("snapshot")
public interface SnapshotService {

    /**
     * 获取指定会话下的快照列表
     *
     * @param listSnapshotsBySessionParams 请求参数
     * @return responseBody
     */
    @JsonRequest("listBySession")
    CompletableFuture<ListSnapshotsResult> listBySession(ListSnapshotsBySessionParams listSnapshotsBySessionParams);

    /**
     * 快照操作
     *
     * @param operateSnapshotsParams 请求参数
     * @return responseBody
     */
    @JsonRequest("operate")
    CompletableFuture<OperateCommonResult> operate(SnapshotOperateParams operateSnapshotsParams);
}
