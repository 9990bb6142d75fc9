/*
 * Carries a chat question to the language server: the ids that tie it to a request and session,
 * the task and its context, the text and language, and switches such as streaming and reply.
 * Lombok generates the accessors, the builder and both constructors.
 */
package com.tordenix.intellij.qoder.chat.model;

import com.tordenix.intellij.qoder.chat.model.task.PluginPayloadConfig;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A question sent to the language server; the answer comes back in pieces through the client.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatAskParam {
    private String requestId;
    private String sessionId;
    private String sessionType;
    private String chatTask;
    private Object chatContext;
    private String questionText;
    private String codeLanguage;
    private Boolean stream;
    private Boolean isReply;
    private Integer source;
    private String taskDefinitionType;
    private Object extra;
    private String targetAgent;
    private String mode;
    private String shellType;
    private PluginPayloadConfig pluginPayloadConfig;
    private Object customModel ;
}
