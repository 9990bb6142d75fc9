/*
 * Asks for a code edit to be applied to one file of a project, identified by an apply id and by
 * the chat request and session it came from.
 */
package com.tordenix.intellij.qoder.chat.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatCodeChangeApplyParam {
    private String applyId;
    private String projectPath;
    private String requestId;
    private String sessionId;
    private String sessionType;
    private String filePath;
    private String language;
    private String codeEdit;
    private String mode;
}
