package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One search hit; its item holds the detail of the kind the search asked for.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class Recommendation {
    private RecommendationItem item;

    @Data
    @NoArgsConstructor
    public static class RecommendationItem {
        private CodeSnippetDetail codeSnippetDetail;

        private CodeDocOverviewDetail codeDocOverviewDetail;

        private CodeDocContentDetail codeDocContentDetail;

        private ApiCompletionSuggest apiCompletionSuggest;

        private NlpCompletionSuggest nlpCompletionSuggest;
    }
}
