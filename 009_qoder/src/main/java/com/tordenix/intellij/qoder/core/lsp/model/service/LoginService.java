/*
 * Declares a single JSON-RPC request, "login/generateUrl", which takes no parameters and returns a
 * future LoginResult.
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.model.LoginResult;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * login server
 */
@JsonSegment("login")
public interface LoginService {

    /**
     * get login url
     *
     * @return CompletableFuture<LoginResult>
     */
    @JsonRequest
    default CompletableFuture<LoginResult> generateUrl() {
        // Throws unless overridden or intercepted; there is no local fallback for producing the
        // URL.
        throw new UnsupportedOperationException();
    }
}
