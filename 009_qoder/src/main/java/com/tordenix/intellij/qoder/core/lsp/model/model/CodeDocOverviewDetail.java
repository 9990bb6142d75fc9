/*
 * Summary of a documentation search hit: title, links, source, creation date, counts and flags.
 * Tags are one string rather than a list, and highlightWords lists the terms to mark.
 * sourceContent carries the raw text as a string.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodeDocOverviewDetail {
    private String title;
    private String description;
    private String link;
    private String iconLink;
    private String source;
    private String tags;
    private Date createDate;
    private List<String> highlightWords;
    private String docId;
    private Long likeCount;
    private Long commentCount;
    private Boolean isAnswered;
    private String license;
    private Boolean snapshot;
    private String sourceContent;
}
