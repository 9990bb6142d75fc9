/*
 * Mutable holder for a chat request's queue state, where Lombok @Data supplies accessors, equals
 * and hashCode, and every field is null until set.
 */
package com.tordenix.intellij.cosy.core.lsp.model.params;

import lombok.Data;

@Data
public class ChatQueueParams {
    private String requestId;
    private String sessionId;
    private String sessionType;
    private String mode;
    private Boolean isQueued;
    private String modelKey;
    private String queueType;
    private Integer queueCount;
    private Long waitTime;
    private String passkey;
    private Boolean serviceAvailable;
}
