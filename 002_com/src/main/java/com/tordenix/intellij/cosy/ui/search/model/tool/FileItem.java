package com.tordenix.intellij.cosy.ui.search.model.tool;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One file found by the search-file tool.
 */
@Data
@NoArgsConstructor
public class FileItem {
    private String fileName;
    private String path;
}
