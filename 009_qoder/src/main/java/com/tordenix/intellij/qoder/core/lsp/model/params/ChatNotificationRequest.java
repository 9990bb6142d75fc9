/*
 * Groups a list of chat notifications under one request id, session id and session type, with
 * Lombok accessors, both constructors and a builder; every field stays null unless it is set.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Chat 通知请求。
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Builder
public class ChatNotificationRequest implements Serializable {

    private static final long serialVersionUID = -66049875230816638L;
    /**
     * 请求 id。
     */
    private String requestId;
    /**
     * 会话 id。
     */
    private String sessionId;

    /**
     * 会话类型。
     */
    private String sessionType;

    /**
     * 通知列表。
     */
    private List<ChatNotification> notifications;
}
