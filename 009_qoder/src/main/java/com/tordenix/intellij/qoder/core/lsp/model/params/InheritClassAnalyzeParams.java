package com.tordenix.intellij.qoder.core.lsp.model.params;

import com.tordenix.intellij.qoder.linguist.model.ClassPair;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The language server asks, for each pair, whether the child class inherits the parent.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class InheritClassAnalyzeParams {
    private TextDocumentIdentifier textDocument;
    private Position position;
    private List<ClassPair> classPairs ;
}
