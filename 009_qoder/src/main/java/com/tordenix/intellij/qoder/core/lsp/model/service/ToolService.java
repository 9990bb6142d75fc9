package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.OperateCommonResult;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolInvokeResponse;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * tool result service
 */
@JsonSegment("tool")
public interface ToolService {

    /**
     * tool invoke result
     *
     * @param toolInvokeResponse tool invoke result
     * @return operate result
     */
    @JsonRequest(value = "invokeResult")
    CompletableFuture<OperateCommonResult> invokeResult(ToolInvokeResponse toolInvokeResponse);

}
