package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Answer to the language server's reference query: the source of the definitions found at a
 * position.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CodeReferenceResult {
    private List<CodeReferenceItem> items;

    private boolean success;

    @Data
    public static class CodeReferenceItem {
        private String filePath;

        private String content;
    }
}
