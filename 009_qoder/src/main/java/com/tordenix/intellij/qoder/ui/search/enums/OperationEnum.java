/*
 * Lists operation kinds, each with a lower-case text.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 操作类型
 */
public enum OperationEnum {

	ADD("add"),
	EDIT("edit"),
	CLEAR_ALL("clear_all"),
	CLEAR_AND_ADD("clear_and_add"),
	DELETE("delete"),
	FILTER("filter");

	public final String text;

	OperationEnum(String text) {
		this.text = text;
	}

	/**
	 * String concatenation or logging yields "clear_all" rather than CLEAR_ALL.
	 */
	@Override
	public final String toString() {
		return text;
	}
}
