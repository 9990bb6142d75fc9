/*
 * Two tool auto-run settings, each pairing an id with a message key for its display name.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.intellij.openapi.diagnostic.Logger;

import lombok.Getter;

@Getter
public enum ToolAutoRunEnum {
    ASK_EVERYTIME("askEveryTime", "tool.auto.run.ask.everytime"),
    ENABLE_AUTO_RUN("autoRun", "tool.auto.run.enable.auto.run");

    private final String id;
    private final String nameKey;

    ToolAutoRunEnum(String id, String nameKey) {
        this.id = id;
        this.nameKey = nameKey;
    }

    private static final Logger log = Logger.getInstance(ToolAutoRunEnum.class);

    /**
     * Scans the constants in order; "autoRun" yields ENABLE_AUTO_RUN.
     */
    public static ToolAutoRunEnum getById(String id) {
        for (ToolAutoRunEnum value : values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }

        // A null or unmatched id does not throw: it logs a warning and falls back to
        // ASK_EVERYTIME.
        log.warn("Invalid ToolAutoRunEnum id: " + id);
        return ASK_EVERYTIME;
    }
}
