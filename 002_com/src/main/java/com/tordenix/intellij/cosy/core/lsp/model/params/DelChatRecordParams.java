package com.tordenix.intellij.cosy.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Deletes one chat record (one request and its answer) of a session.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class DelChatRecordParams {
    private String sessionId;
    private String requestId;
}
