/*
 * Two bare constants, INPUT and BUTTON, with no fields or methods.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * 建议提示弹窗源枚举
 */
public enum SuggestPromptPopupPanelSourceEnum {

    INPUT,
    BUTTON
    ;
}
