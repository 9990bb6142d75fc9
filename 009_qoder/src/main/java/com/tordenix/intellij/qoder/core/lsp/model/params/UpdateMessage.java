package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A new plugin build the language server has downloaded.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UpdateMessage {
    private String filePath;
}
