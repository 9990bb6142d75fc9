/*
 * Declares the JSON-RPC context segment with one request, compact, that answers with a future
 * compaction result.
 */
package com.tordenix.intellij.cosy.core.lsp.services

import com.tordenix.intellij.cosy.core.lsp.params.ContextCompactParams
import com.tordenix.intellij.cosy.core.lsp.result.ContextCompactResult
import java.util.concurrent.CompletableFuture
import org.eclipse.lsp4j.jsonrpc.services.JsonRequest
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment

@JsonSegment("context")
interface ContextService {

    /**
     * With no explicit name, LSP4J joins segment and method into the request method
     * context/compact.
     */
    @JsonRequest
    fun compact(param: ContextCompactParams): CompletableFuture<ContextCompactResult> {
        throw UnsupportedOperationException()
    }
}
