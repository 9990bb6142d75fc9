package com.tordenix.intellij.cosy.core.lsp.model.model;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * One recommended file; a start and end line other than 0 narrow it to those lines.
 */
@Data
@NoArgsConstructor
public class CodebaseRecommendationMeta {
    private String filePath;
    private int startLine;
    private int endLine;
    private String fileContent;
}
