/*
 * Keeps recent completion requests by request id so that code elsewhere can look one up again from
 * that id.
 */
package com.tordenix.intellij.qoder.editor.cache;

import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.util.concurrent.TimeUnit;

import lombok.Getter;

public class CompletionRequestManager {
    @Getter
    private static final CompletionRequestManager instance = new CompletionRequestManager();
    private static final int MAX_REQUEST_CACHE_COUNT = 10;
    private static final int CACHE_MINUTE_LIMIT = 1;

    /**
     * Entries expire one minute after being stored and at most ten are kept; storing a request
     * under an existing id replaces the old entry.
     */
    private final Cache<String, InlayCompletionRequest> requestCaches = Caffeine.newBuilder()
            .expireAfterWrite(CACHE_MINUTE_LIMIT, TimeUnit.MINUTES)
            .maximumSize(MAX_REQUEST_CACHE_COUNT)
            .build();

    public void add(InlayCompletionRequest request) {
        requestCaches.put(request.getParams().getRequestId(), request);
    }

    /**
     * Returns null when the id was never stored, or its entry has expired or been evicted.
     */
    public InlayCompletionRequest getRequest(String requestId) {
        return requestCaches.getIfPresent(requestId);
    }
}
