/*
 * Maps each chat mode to a lowercase string and a tooltip resource key, with Lombok generating the
 * getters that the lookup below relies on.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

import lombok.Getter;

@Getter
public enum ChatMode {
    MODES("modes", "chat.mode.tooltip.modes"),
    CHAT("chat", "chat.mode.tooltip.chat"),
    EDIT("edit", "chat.mode.tooltip.edit"),
    AGENT("agent", "chat.mode.tooltip.agent");

    private final String mode;
    private final String tooltipKey;

    ChatMode(String mode, String tooltipKey) {
        this.mode = mode;
        this.tooltipKey = tooltipKey;
    }

    /**
     * Scans all four constants in a case-sensitive match, so "agent" yields AGENT, while "Agent",
     * null or any unknown string throws IllegalArgumentException instead of returning a default.
     */
    public static ChatMode getChatModeByMode(String mode) {
        for (ChatMode chatMode : ChatMode.values()) {
            if (chatMode.getMode().equals(mode)) {
                return chatMode;
            }
        }
        throw new IllegalArgumentException("Invalid mode: " + mode);
    }
}
