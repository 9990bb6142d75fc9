/*
 * Bundles the settings of one search request: operation, action type, a rewrite index and the
 * snippet and document sources to query; Lombok @Data generates accessors for the package-private
 * fields.
 */
package com.tordenix.intellij.qoder.search.result;

import com.tordenix.intellij.qoder.ui.search.SearchResultPanel;

import java.util.List;

import lombok.Data;

@Data
public class SearchContext {
    String operation;
    String actionType;
    int rewriteIndex;
    List<String> snippetSources;
    List<String> docSources;

    /**
     * Leaves both source lists null and rewriteIndex 0, unlike the other constructors.
     */
    public SearchContext() {

    }

    public SearchContext(String operation, String actionType) {
        this.operation = operation;
        this.actionType = actionType;
        this.rewriteIndex = -1;
        // Stores the panel's default list objects directly, not copies.
        this.snippetSources = SearchResultPanel.defaultSnippetSources;
        this.docSources = SearchResultPanel.defaultDocSources;
    }

    public SearchContext(String operation, String actionType, int rewriteIndex) {
        this.operation = operation;
        this.actionType = actionType;
        this.rewriteIndex = rewriteIndex;
        this.snippetSources = SearchResultPanel.defaultSnippetSources;
        this.docSources = SearchResultPanel.defaultDocSources;
    }
}
