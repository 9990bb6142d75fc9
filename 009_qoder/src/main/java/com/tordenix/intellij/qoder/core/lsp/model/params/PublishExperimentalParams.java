package com.tordenix.intellij.qoder.core.lsp.model.params;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Experimental features the language server turns on, by name and value.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class PublishExperimentalParams {
    private Map<String, String> features;
}
