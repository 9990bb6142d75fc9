package com.tordenix.intellij.qoder.ui.search.enums;

/**
 * 工具状态显示样式
 */
public enum ToolCountStyleEnum {
	/**
	 * Styles for showing the tool count.
	 */
	COUNT_AND_DOWN_ARROW, // 显示共调用工具数量以及向下箭头
	DOWN_ARROW,			 // 仅显示向下箭头
	NONE					 // 不显示工具数目和向下箭头
}
