package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Search results of the language server: one recommendation a hit.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class RecommendResult {
    private String requestId;
    private String errMsg;
    private List<Recommendation> recommendations;
    private Long totalHits;
}
