package com.tordenix.intellij.cosy.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.jetbrains.annotations.NotNull;

/**
 * 会话短语响应
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatNoticeRequest {

    /**
     * sessionId
     */
    private String sessionId;

    /**
     * 请求id
     */
    private String requestId;

    /**
     * 响应类型
     */
    private String notifyType;

    /**
     * process 类型
     */
    private String processType;

    /**
     * 请求体
     */
    private ChatNoticeData data;


    /**
     * 服务端通知数据
     */
    @Data
    @Builder
    @NoArgsConstructor
    @AllArgsConstructor
    public static class ChatNoticeData {

        /**
         * 短语
         */
        private String chatTask;

        /**
         * 包含了翻译的英文短语
         */
        private String displayEnText;

        /**
         * 增加可读性的文本（显示给用户）
         */
        private String displayText;

        /**
         * 拒绝回答的原因code
         */
        @NotNull
        private Integer reasonForCode;
    }
}
