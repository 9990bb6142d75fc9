/*
 * Asks for one page of combo box items for an identifier, filtered by a query; page and pageSize
 * are primitive longs that default to zero.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class GetComboBoxItemParams {
    private String requestId;
    private String identifier;
    private String query;
    private long page;
    private long pageSize;
}
