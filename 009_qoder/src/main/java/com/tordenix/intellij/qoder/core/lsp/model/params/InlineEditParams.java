/*
 * Carries everything a next-edit request needs: the request and session ids, the document with its
 * text and version, what triggered it, the editor's indentation settings and the file's
 * diagnostics.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Parameters of a next-edit request for the document at a position.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InlineEditParams {
    private String requestId;
    private String sessionId;
    private TextDocumentIdentifier textDocument;
    private Position position;
    private String fileContent;
    private String version;
    private String trigger;
    private Integer tabWidth;
    private String tabChar;
    private List<DiagnosticInfo> diagnostics;
}
