package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * 聊天通知状态请求
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatNoticeRequest {
    /**
     * 正在处理的会话id
     */
    private String sessionId;

    /**
     * 正在处理的请求id
     */
    private String requestId;

    /**
     * 通知里程碑
     */
    private String notifyType;

    /**
     * 通知处理类型
     */
    private String processType;

    /**
     * 通知过程数据
     *
     */
    private ChatNoticeData data;

    /**
     * 通知过程数据
     *
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ChatNoticeData {
        /**
         * 聊天任务
         */
        private String chatTask;

        /**
         * 弹窗显示内容（英文）
         */
        private String displayEnText;

        /**
         * 弹窗显示内容（中文）
         */
        private String displayText;

        /**
         * 原因代码
         */
        @NotNull
        private Integer reasonForCode;
    }
}
