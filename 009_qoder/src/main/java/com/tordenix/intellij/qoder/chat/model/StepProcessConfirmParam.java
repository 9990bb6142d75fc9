package com.tordenix.intellij.qoder.chat.model;

import lombok.Data;

/**
 * 用户步骤确认请求
 */
@Data
public class StepProcessConfirmParam {

    /**
     * 关联原 requestId
     */
    private String requestId;

    /**
     * sessionId
     */
    private String sessionId;

    /**
     * 步骤
     */
    private String step;

    /**
     * 步骤确认结果
     */
    private Object confirmResult;
}
