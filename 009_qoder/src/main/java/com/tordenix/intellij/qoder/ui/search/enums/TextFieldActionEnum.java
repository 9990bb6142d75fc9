/*
 * Lists the search field actions, search and generate, each with a name string that getName
 * returns.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 搜索框按钮类型
 */
public enum TextFieldActionEnum {
	SEARCH_ACTION("search"),
	GENERATE_ACTION("generate");

	String name;

	TextFieldActionEnum(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
