/*
 * Lists the states of a chat step, each with its string key.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum ChatStepStatusEnum {
	DOING("doing"),
	DONE("done"),
	ERROR("error"),
	MANUAL_CONFIRM("manual_confirm");
	final String key;

	ChatStepStatusEnum(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Only exactly "done" yields DONE; doing, manual_confirm, unknown strings and null all yield
	 * ERROR.
	 */
	public static ChatStepStatusEnum convertToFinalState(String key) {
		if (DONE.getKey().equals(key)) {
			return DONE;
		}
		return ERROR;
	}
}
