package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Progress of one step of a chat or agent answer.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatProcessStepCallbackParams {
    private String requestId;
    private String sessionId;
    private String step;
    private String status;
    private String description;
    private Object result;
    private String message;
}
