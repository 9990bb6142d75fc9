/*
 * Asks for completion at a position in a document, tagged with a request id; fileContent can carry
 * the document's current text alongside its identifier.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CompletionParams {
    private TextDocumentIdentifier textDocument;
    private Position position;
    private String requestId;
    private String fileContent;
}
