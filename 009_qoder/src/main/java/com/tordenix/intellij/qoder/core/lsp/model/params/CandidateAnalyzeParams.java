package com.tordenix.intellij.qoder.core.lsp.model.params;

import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextEdit;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The language server asks which completion candidates fit the code at a position.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class CandidateAnalyzeParams {
    private TextDocumentIdentifier textDocument;
    private Position position;
    private List<TextEdit> candidates ;
}
