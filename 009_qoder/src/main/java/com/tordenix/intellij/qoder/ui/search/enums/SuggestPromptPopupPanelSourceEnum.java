/*
 * Two field-less constants, INPUT and BUTTON, naming where the suggest prompt popup panel was
 * opened from.
 */
package com.tordenix.intellij.qoder.ui.search.enums;

public enum SuggestPromptPopupPanelSourceEnum {
    INPUT,
    BUTTON
}
