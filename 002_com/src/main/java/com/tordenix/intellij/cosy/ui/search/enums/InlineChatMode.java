/*
 * Three inline chat modes, each with its mode string and a tooltip key; getByMode maps a string
 * back to a mode.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import lombok.Getter;

@Getter
public enum InlineChatMode {
    EDIT_IN_SELECTION("edit_in_selection", "chat.mode.tooltip.edit_in_selection"),
    EDIT_IN_FILE("edit_in_file", "chat.mode.tooltip.edit_in_file"),
    ASK("ask", "chat.mode.tooltip.ask")
    ;

    private final String mode;
    private final String tooltipKey;

    InlineChatMode(String mode, String tooltipKey) {
        this.mode = mode;
        this.tooltipKey = tooltipKey;
    }

    /**
     * Matching on mode is case-sensitive: "ask" gives ASK, while null or any other string gives
     * null.
     */
    public static InlineChatMode getByMode(String mode) {
        for (InlineChatMode m : values()) {
            if (m.mode.equals(mode)) {
                return m;
            }
        }
        return null;
    }
}
