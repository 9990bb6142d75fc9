/*
 * A chat history entry as chat/listAllSessions and chat/getSessionById return it, with its
 * project, Long creation and modification times, and its ChatRecord turns.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatSession {
    private String sessionId;
    private String sessionTitle;
    private String sessionType;
    private String projectName;
    private String projectUri;
    private Long gmtCreate;
    private Long gmtModified;
    private List<ChatRecord> chatRecords;
}
