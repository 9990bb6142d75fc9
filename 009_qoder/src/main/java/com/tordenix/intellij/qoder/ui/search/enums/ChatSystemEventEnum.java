/*
 * The only constant, SESSION_HISTORY_CLEAR, stores its own constant name as its string.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

import lombok.Getter;

@Getter
public enum ChatSystemEventEnum {
	SESSION_HISTORY_CLEAR("SESSION_HISTORY_CLEAR");
	final String name;

	ChatSystemEventEnum(String name) {
		this.name = name;
	}
}
