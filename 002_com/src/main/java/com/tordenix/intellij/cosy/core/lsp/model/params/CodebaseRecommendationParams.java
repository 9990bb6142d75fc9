package com.tordenix.intellij.cosy.core.lsp.model.params;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Asks the language server for files to recommend as chat context; extra carries the files already
 * tagged ("fileInfos").
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodebaseRecommendationParams {
    private String requestId;
    private String sessionId;
    private String recommendType;
    private Map<String, Object> extra;
}
