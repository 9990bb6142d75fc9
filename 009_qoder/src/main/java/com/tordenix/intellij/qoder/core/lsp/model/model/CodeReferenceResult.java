package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.util.List;

import lombok.Data;

/**
 * Answer to the language server's reference query: the source of the definitions found at a
 * position.
 */
@Data
public class CodeReferenceResult {
    private boolean success;

    private List<CodeReferenceItem> items;

    @Data
    public static class CodeReferenceItem {
        private String filePath;

        private String content;
    }
}
