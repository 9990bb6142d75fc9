/*
 * Groups inline edit requests under one random UUID session id, keeping them in a list in
 * insertion order and in a map keyed by request id. addRequest registers each request as a
 * Disposer child of the session and writes the session id into its params. Disposing the session
 * disposes every listed request and then clears the list.
 */
package com.tordenix.intellij.qoder.editor.model;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.util.Disposer;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import lombok.Data;

@Data
public class InlineEditSession implements Disposable {
    
    private final String sessionId;
    
    private List<InlineEditRequest> requests;
    
    private Map<String, InlineEditRequest> requestMap;

    public InlineEditSession() {
        this.sessionId = UUID.randomUUID().toString();
        this.requests = new CopyOnWriteArrayList<>();
        this.requestMap = new ConcurrentHashMap<>();
    }
    
    public void addRequest(InlineEditRequest request) {
        requests.add(request);
        // If a request id repeats, the map entry is replaced while the list keeps both requests.
        requestMap.put(request.getRequestId(), request);
        
        // 使用 IntelliJ 平台的 Disposer 机制注册父子关系
        Disposer.register(this, request);
        
        // 设置 request 的 sessionId
        request.setSessionId(sessionId);
    }
    
    public InlineEditRequest getLastRequest() {
        // Returns the most recently added request, or null when the session is empty.
        return !requests.isEmpty() ? requests.get(requests.size() - 1) : null;
    }
    
    public int getRequestCount() {
        return requests.size();
    }
    
    public InlineEditRequest getCurrentRequest() {
        return !requests.isEmpty() ? requests.get(requests.size() - 1) : null;
    }
    
    public InlineEditRequest getRequestById(String requestId) {
        return requestMap.get(requestId);
    }
    
    @Override
    public void dispose() {
        if (requests != null) {
            for (InlineEditRequest request : requests) {
                // Each request's dispose marks it canceled and releases its render.
                Disposer.dispose(request);
            }
            requests.clear();
        }
    }
}
