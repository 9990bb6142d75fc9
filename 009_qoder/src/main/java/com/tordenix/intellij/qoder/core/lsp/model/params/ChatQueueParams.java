/*
 * Describes the queue state of a chat request in a session: whether it is queued, the model key,
 * queue type, wait time and queue count.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * All fields are boxed types, so any of them stays null when the builder, constructor or setter
 * leaves it unset.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatQueueParams implements Serializable {
    private static final long serialVersionUID = -4831763256410659974L;
    /**
     * 会话ID
     */
    private String sessionId;
    
    /**
     * 请求ID。
     */
    private String requestId;
    
    /**
     * 是否在队列中。
     */
    private Boolean isQueued;
    
    /**
     * 模型 key。
     */
    private String modelKey;
    
    /**
     * 队列类型。
     */
    private String queueType;
    
    /**
     * 等待时间。
     */
    private Long waitTime;

    /**
     * No unit or range is enforced; any Integer, or null, is accepted.
     */
    private Integer queueCount;

    private String sessionType;
}
