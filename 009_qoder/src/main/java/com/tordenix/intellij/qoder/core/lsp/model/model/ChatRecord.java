/*
 * One question and answer turn of a chat session, identified by sessionId together with requestId;
 * ChatSession.chatRecords holds these turns. Context, extra and task fields are plain strings that
 * are not parsed here.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatRecord {
    private String sessionId;
    private String requestId;
    private String question;
    private String answer;
    private String chatTask;
    private String chatContext;
    private String extra;
    private String sessionType;
    private Long gmtCreate;
    private String filterStatus;
    private String intentionType;
    private Integer likeStatus;
    private String reasoningContent;
}
