/*
 * Maps a tool auto-run setting between its stored string id and an enum constant that carries a
 * message key for its display name.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.intellij.openapi.diagnostic.Logger;

import lombok.Getter;

@Getter
public enum ToolAutoRunEnum {

    ASK_EVERYTIME("askEveryTime", "tool.auto.run.ask.everytime"),
    ENABLE_AUTO_RUN("autoRun", "tool.auto.run.enable.auto.run");

    private static final Logger log = Logger.getInstance(ToolAutoRunEnum.class);

    private final String id;
    private final String nameKey;

    ToolAutoRunEnum(String id, String nameKey) {
        this.id = id;
        this.nameKey = nameKey;
    }

    /**
     * Scans the constants in order and compares ids exactly and case-sensitively. For example,
     * "autoRun" gives ENABLE_AUTO_RUN, while "AutoRun", null or any unknown id logs a warning and
     * falls back to ASK_EVERYTIME.
     */
    public static ToolAutoRunEnum getById(String id) {
        for (ToolAutoRunEnum value : ToolAutoRunEnum.values()) {
            if (value.id.equals(id)) {
                return value;
            }
        }
        log.warn("Invalid ToolAutoRunEnum id: " + id);
        return ToolAutoRunEnum.ASK_EVERYTIME;
    }
}
