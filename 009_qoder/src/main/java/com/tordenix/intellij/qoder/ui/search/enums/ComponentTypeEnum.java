/*
 * Two kinds, general and comboBox, each exposed as a type string through getType.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 组件类型枚举
 */
public enum ComponentTypeEnum {
	GENERAL("general"),
	COMBOBOX("comboBox");
	private final String type;

	ComponentTypeEnum(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
