package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * The language server's question: what is referenced at a row and column, or by a key.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class QueryReferenceParams {
    private String key;
    private int targetRow;
    private int targetColumn;
    private String workspace;
}
