package com.tordenix.intellij.cosy.ui.search.model.tool;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One page found by the search-web tool.
 */
@Data
@NoArgsConstructor
public class WebItem {
    private String title;
    private String hostname;
    private String link;
}
