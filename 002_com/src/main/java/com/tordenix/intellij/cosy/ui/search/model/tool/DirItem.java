package com.tordenix.intellij.cosy.ui.search.model.tool;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One entry of the list-dir tool's results; the count and size come as text and may be blank.
 */
@Data
@NoArgsConstructor
public class DirItem {
    private String fileName;
    private String path;
    private String fileCount;
    private String fileSize;
}
