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
}
