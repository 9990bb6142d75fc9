/*
 * Two MCP auto-run states with lowercase values.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum McpAutoRunEnum {
    ENABLE("enable"),
    DISABLE("disable");

    private final String type;

    McpAutoRunEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
