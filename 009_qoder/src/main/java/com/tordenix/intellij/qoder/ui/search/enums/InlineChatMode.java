/*
 * Lists the inline chat modes, editing in a selection, editing in a file, or asking, each with its
 * mode string and tooltip message key.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

@Getter
public enum InlineChatMode {
	EDIT_IN_SELECTION("edit_in_selection", "chat.mode.tooltip.edit_in_selection"),
	EDIT_IN_FILE("edit_in_file", "chat.mode.tooltip.edit_in_file"),
	ASK("ask", "chat.mode.tooltip.ask");
	private final String mode;
	private final String tooltipKey;

	InlineChatMode(String mode, String tooltipKey) {
		this.mode = mode;
		this.tooltipKey = tooltipKey;
	}

	/**
	 * Exact, case-sensitive match; an unknown or null string returns null, whereas ChatMode's
	 * lookup throws instead.
	 */
	public static InlineChatMode getByMode (String mode) {
		for (InlineChatMode value : InlineChatMode.values()) {
			if(value.mode.equals(mode)) {
				return value;
			}
		}
		return null;
	}
}
