package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page of the team knowledge bases, filtered by a query and a state.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class KnowledgeBaseParams {
    private String requestId;

    private String sessionId;

    private String query;

    private String state;

    private int page;

    private int pageSize;
}
