/*
 * One diagnostic of a file: severity and message as strings, the file path, the LSP4J range it
 * covers and related content.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import org.eclipse.lsp4j.Range;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class DiagnosticInfo {
    private String severity;
    private String message;
    private String filePath;
    private Range range;
    private String content;
}
