package com.tordenix.intellij.cosy.ui.search.model.tool;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One match of the grep-code and codebase search tools, bound from the tool's JSON results; lines are 1-based.
 */
@Data
@NoArgsConstructor
public class CodeItem {
    private String fileName;
    private String path;
    private Integer startLine;
    private Integer endLine;
}
