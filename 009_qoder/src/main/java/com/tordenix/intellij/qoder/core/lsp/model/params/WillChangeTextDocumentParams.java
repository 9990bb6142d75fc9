/*
 * Holds a file path, an original text fragment with its line and offset bounds, and a list of
 * change events, each pairing old and new text with bounds.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.util.List;

import lombok.Builder;
import lombok.Data;

@Data
public class WillChangeTextDocumentParams {
    String filePath;

    String originalFragment;

    int originalStartLine;

    int originalEndLine;

    int originalStartOffset;

    int originalEndOffset;

    List<FileChangeEvent> events;

    @Data
    @Builder
    public static class FileChangeEvent {
        private String newFragment;

        private String oldFragment;

        private int startLine;

        private int endLine;

        private int startOffset;

        private int endOffset;
    }
}
