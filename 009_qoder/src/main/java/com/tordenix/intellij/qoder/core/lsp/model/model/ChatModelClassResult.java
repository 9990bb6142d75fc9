/*
 * Carries one model class's data: its name, capability flags, enabled state and price factors. The
 * Boolean and Double fields are boxed and may be null.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ChatModelClassResult {
    private String name;
    private Boolean multiModalSupported;
    private Boolean enabled;
    private Double priceFactor;
    private Double originalPriceFactor;
    private Boolean reasoningSupported;
    private Boolean isDefault;
}
