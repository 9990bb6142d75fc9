/*
 * Declares one JSON-RPC request under the two-part segment "agents/testAgent".
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.chat.model.StepProcessConfirmParam;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * Test agent server
 */
@JsonSegment("agents/testAgent")
public interface TestAgentService {

    /**
     * Sent as "agents/testAgent/stepProcessConfirm", with an untyped Object reply.
     */
    @JsonRequest
    default CompletableFuture<Object> stepProcessConfirm(StepProcessConfirmParam param) {
        // Throws unless an implementation or proxy overrides this method.
        throw new UnsupportedOperationException();
    }

}
