/*
 * Wraps the single mcpAutoRun string setting with Lombok-generated accessors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class GlobalMcpAutoRunConfig {
    String mcpAutoRun;
}
