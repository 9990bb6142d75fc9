package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * 工具数量样式枚举
 */
public enum ToolCountStyleEnum {
    /**
     * 显示工具数量和下箭头
     */
    COUNT_AND_DOWN_ARROW,

    /**
     * 只显示下箭头
     */
    DOWN_ARROW,

    /**
     * 不显示
     */
    NONE
}
