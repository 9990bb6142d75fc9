/*
 * Declares a single JSON-RPC request, "session/getCurrent", which takes no parameters and returns
 * the current sessions as a future result.
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.ListCurrentSessionResult;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * session server
 */
@JsonSegment("session")
public interface SessionService {

    /**
     * get current sessions
     *
     * @return CompletableFuture<ListCurrentSessionResult>
     */
    @JsonRequest
    default CompletableFuture<ListCurrentSessionResult> getCurrent() {
        // The default throws immediately, so a working call needs an implementation or proxy that
        // handles this method.
        throw new UnsupportedOperationException();
    }

}
