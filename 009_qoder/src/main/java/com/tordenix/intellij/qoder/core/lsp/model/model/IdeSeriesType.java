/*
 * IDE family codes; getName gives "jetbrains", unlike name(), which gives "JETBRAINS".
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

public enum IdeSeriesType {
    JETBRAINS("jetbrains");

    private final String name;

    IdeSeriesType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
