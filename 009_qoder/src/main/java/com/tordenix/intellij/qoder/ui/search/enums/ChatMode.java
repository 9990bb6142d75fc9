/*
 * Lists the chat modes, each pairing the string that identifies it with a message key for its
 * tooltip.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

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
	 * Exact, case-sensitive match; an unknown or null mode throws IllegalArgumentException, so
	 * "Agent" fails while "agent" gives AGENT.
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
