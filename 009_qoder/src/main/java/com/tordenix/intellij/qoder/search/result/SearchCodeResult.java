/*
 * Carries one code search hit: snippet, origin, license, like count and searched keywords; Lombok
 * @Data generates accessors, equals, hashCode and toString.
 */
package com.tordenix.intellij.qoder.search.result;

import com.tordenix.intellij.qoder.core.lsp.model.model.SnippetApi;

import java.util.List;

import lombok.Data;

@Data
public class SearchCodeResult {
    private String url;
    private String snippetCode;
    private String license;
    private int likeCount;
    private String source;
    private String repoName;
    private List<String> searchKeyword;

    private List<SnippetApi> apiList;

    /**
     * apiList is not set here and stays null until setApiList is called; note that repoName is the
     * second argument, which differs from the field order.
     */
    public SearchCodeResult(String url, String repoName, String snippetCode, String license, int likeCount, String source, List<String> searchKeyword) {
        this.url = url;
        this.snippetCode = snippetCode;
        this.license = license;
        this.likeCount = likeCount;
        this.source = source;
        this.repoName = repoName;
        this.searchKeyword = searchKeyword;
    }
}
