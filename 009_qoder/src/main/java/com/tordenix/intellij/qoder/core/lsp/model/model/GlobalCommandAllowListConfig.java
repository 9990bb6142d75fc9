/*
 * Wraps one command string, with Lombok accessors, equality and toString.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class GlobalCommandAllowListConfig {
    private String commandString;
}
