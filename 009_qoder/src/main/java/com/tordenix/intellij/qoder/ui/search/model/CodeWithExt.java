package com.tordenix.intellij.qoder.ui.search.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Code of a question with the file it came from and that file's extension.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CodeWithExt {

    private String content;

    private String filePath;

    private String ext;
}
