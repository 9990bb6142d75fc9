/*
 * Marks the start of a chat answer, identified by request id, session id and the session type
 * string.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatStartParams {
    private String requestId;
    private String sessionId;
    private String sessionType;
}
