/*
 * A code snippet search hit with its document title, link, licence and source. likes is a
 * primitive int, so it reads 0 when absent, and apiList holds SnippetApi entries.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodeSnippetDetail {
    private String docTitle;
    private String url;
    private String snippet;
    private String license;
    private int likes;
    private String source;
    private List<SnippetApi> apiList;
}
