/*
 * Pairs a session ID with the title for that session, as a serializable Lombok data object.
 */
package com.tordenix.intellij.qoder.chat.model;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 会话标题请求
 */
@Data
@Builder
@AllArgsConstructor
@NoArgsConstructor
public class SessionTitleRequest implements Serializable {

    /**
     * An explicit serialVersionUID pins the serialization identity across recompiles.
     */
    private static final long serialVersionUID = -6907739660116404404L;

    /**
     * sessionId
     */
    private String sessionId;

    /**
     * 会话标题
     */
    private String sessionTitle;

}
