package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A piece of chat answer streamed by the language server.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatAnswerParams {
    private String requestId;
    private String sessionId;
    private String text;
    private Boolean overwrite;
    private Boolean isFiltered;
    private String intentionType;
    private String sessionType;
}
