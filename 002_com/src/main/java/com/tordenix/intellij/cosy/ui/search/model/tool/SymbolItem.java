package com.tordenix.intellij.cosy.ui.search.model.tool;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One symbol found by the search-symbol tool; type is a SymbolTypeEnum symbol type, lines are 1-based.
 */
@Data
@NoArgsConstructor
public class SymbolItem {
    private String itemName;
    private String type;
    private String path;
    private Integer startLine;
    private Integer endLine;
}
