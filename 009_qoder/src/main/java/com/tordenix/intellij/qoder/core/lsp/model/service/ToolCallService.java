package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.tool.GetSessionToolCallRequest;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ListToolCallInfoResponse;
import com.tordenix.intellij.qoder.core.lsp.model.tool.ToolCallApproveRequest;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * tool call service
 */
@JsonSegment("tool/call")
public interface ToolCallService {
    /**
     * approve
     *
     * @param toolCallApproveRequest request
     * @return approve result
     */
    @JsonRequest("approve")
    CompletableFuture<Object> approve(ToolCallApproveRequest toolCallApproveRequest);

    /**
     * list tool call info
     *
     * @param getSessionToolCallRequest request
     * @return list result
     */
    @JsonRequest(value = "results")
    CompletableFuture<ListToolCallInfoResponse> listToolCallInfo(GetSessionToolCallRequest getSessionToolCallRequest);

}
