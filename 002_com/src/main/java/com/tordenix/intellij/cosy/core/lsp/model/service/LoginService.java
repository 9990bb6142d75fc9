/*
 * Declares the JSON-RPC "login" segment, so lsp4j names its generateUrl request
 * "login/generateUrl", answered with a future LoginResult.
 */
package com.tordenix.intellij.cosy.core.lsp.model.service;

import com.tordenix.intellij.cosy.core.lsp.model.model.LoginResult;

import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

@JsonSegment("login")
public interface LoginService {

    @JsonRequest
    default CompletableFuture<LoginResult> generateUrl() {
        // An implementation that does not override this method gives callers
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

}
