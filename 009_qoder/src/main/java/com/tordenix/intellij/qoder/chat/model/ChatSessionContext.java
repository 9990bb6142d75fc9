package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 聊天会话上下文
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ChatSessionContext {
    /**
     * 会话id
     */
    private String sessionId;

    /**
     * 是否移除当前文件
     */
    private boolean currentFileRemoved = false;

    /**
     * 是否移除当前仓库
     */
    private boolean isCodeBaseRemoved = false;

    /**
     * 标签页类型
     */
    private String tabType;
}
