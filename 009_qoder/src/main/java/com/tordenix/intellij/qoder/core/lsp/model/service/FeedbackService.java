/*
 * Declares one JSON-RPC request, "feedback/submit", which sends a bad-feedback payload and returns
 * an untyped Object future.
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.chat.model.BadFeedbackParam;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * feedback server
 */
@JsonSegment("feedback")
public interface FeedbackService {

    /**
     * submit feedback
     *
     * @param badFeedbackParam
     * @return CompletableFuture<Object>
     */
    @JsonRequest
    default CompletableFuture<Object> submit(BadFeedbackParam badFeedbackParam) {
        // The default throws at once, so the call works only through an implementation that
        // overrides or intercepts this method.
        throw new UnsupportedOperationException();
    }
}
