/*
 * Pairs a session id with the title to set for it; Lombok supplies getters, setters, a builder and
 * both constructors.
 */
package com.tordenix.intellij.cosy.chat.model;

import java.io.Serial;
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
     * An explicit version keeps serialized requests readable if fields are added later.
     */
    @Serial
    private static final long serialVersionUID = -6907739660116404404L;

    /**
     * sessionId
     */
    private String sessionId;

    /**
     * 标题
     */
    private String sessionTitle;


}
