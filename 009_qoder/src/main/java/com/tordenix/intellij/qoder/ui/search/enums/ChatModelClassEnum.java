/*
 * Lists the model classes a chat can pick, each with an id plus message keys for its display name
 * and tooltip.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

@Getter
public enum ChatModelClassEnum {
	AUTO("auto", "chat.model.class.name.auto", "chat.model.class.name.auto.tooltip"),
	PERFORMANCE("performance", "chat.model.class.name.performance", "chat.model.class.name.performance.tooltip"),
	EFFICIENT("efficient", "chat.model.class.name.efficient", "chat.model.class.name.efficient.tooltip"),
	LITE("lite", "chat.model.class.name.lite", "chat.model.class.name.lite.tooltip");

	private final String id;
	private final String displayNameKey;
	private final String tooltipKey;

	ChatModelClassEnum(String id, String displayNameKey, String tooltipKey) {
		this.id = id;
		this.displayNameKey = displayNameKey;
		this.tooltipKey = tooltipKey;
	}

	/**
	 * Returns the constant whose id equals the argument exactly, or null for an unknown or null
	 * id, so callers must choose their own fallback, since AUTO is not returned by default.
	 */
	public static ChatModelClassEnum getById(String id) {
		for (ChatModelClassEnum value : values()) {
			if (value.id.equals(id)) {
				return value;
			}
		}
		return null;
	}
}
