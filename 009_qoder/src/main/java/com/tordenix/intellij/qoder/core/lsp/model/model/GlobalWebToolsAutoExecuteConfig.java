/*
 * Wraps the single webToolsExecutionMode string setting with Lombok-generated accessors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class GlobalWebToolsAutoExecuteConfig {
    String webToolsExecutionMode;
}
