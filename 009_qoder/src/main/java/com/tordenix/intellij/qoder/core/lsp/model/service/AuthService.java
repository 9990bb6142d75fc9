/*
 * Declares the JSON-RPC requests under the "auth" segment: logging in, reading status, logging
 * out, listing account grant info and switching accounts. Because @JsonRequest has no value, each
 * method's name follows the segment, so login is sent as "auth/login". Each method returns a
 * CompletableFuture that completes with the server's reply. Each default body throws, so a call
 * succeeds only through an implementation or proxy that overrides or intercepts the method.
 */
package com.tordenix.intellij.qoder.core.lsp.model.service;

import com.tordenix.intellij.qoder.core.lsp.model.AuthGrantInfoResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthGrantInfo;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthLogoutResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.AuthStatus;
import com.tordenix.intellij.qoder.core.lsp.model.model.BaseResult;
import com.tordenix.intellij.qoder.core.lsp.model.model.LoginStartResult;
import com.tordenix.intellij.qoder.core.lsp.model.params.GetGrantInfosParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.LoginParams;
import com.tordenix.intellij.qoder.core.lsp.model.params.SwitchAccountParams;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.eclipse.lsp4j.jsonrpc.services.JsonRequest;
import org.eclipse.lsp4j.jsonrpc.services.JsonSegment;

/**
 * auth server
 */
@JsonSegment("auth")
public interface AuthService {

    /**
     * login
     *
     * @param loginParams
     * @return CompletableFuture<LoginStartResult>
     */
    @JsonRequest
    default CompletableFuture<LoginStartResult> login(LoginParams loginParams) {
        // Sent as "auth/login"; calling this default body directly throws at once instead of
        // returning a failed future.
        throw new UnsupportedOperationException();
    }

    /**
     * get auth status
     *
     * @return CompletableFuture<AuthStatus>
     */
    @JsonRequest
    default CompletableFuture<AuthStatus> status() {
        // Sent as "auth/status" with no parameters.
        throw new UnsupportedOperationException();
    }

    /**
     * logout
     *
     * @return CompletableFuture<AuthLogoutResult>
     */
    @JsonRequest
    default CompletableFuture<AuthLogoutResult> logout() {
        // Sent as "auth/logout" with no parameters.
        throw new UnsupportedOperationException();
    }

    /**
     * get accounts info
     *
     * @return CompletableFuture<List < AuthGrantInfo>>
     */
    @Deprecated
    @JsonRequest
    default CompletableFuture<List<AuthGrantInfo>> grantInfos(GetGrantInfosParams params) {
        // Sent as "auth/grantInfos" and returns a bare list; grantInfosWrap takes the same
        // parameters.
        throw new UnsupportedOperationException();
    }

    /**
     * get accounts info
     *
     * @return CompletableFuture<AuthGrantInfoResult>
     */
    @JsonRequest
    default CompletableFuture<AuthGrantInfoResult> grantInfosWrap(GetGrantInfosParams params) {
        // Sent as "auth/grantInfosWrap", with the grant info wrapped in a result object.
        throw new UnsupportedOperationException();
    }

    /**
     * switch account
     * @param params
     * @return CompletableFuture<BaseResult>
     */
    @JsonRequest
    default CompletableFuture<BaseResult> switchAccount(SwitchAccountParams params) {
        // Sent as "auth/switchAccount"; the reply is a BaseResult.
        throw new UnsupportedOperationException();
    }

}
