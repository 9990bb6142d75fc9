package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * State of the prompt optimize button of the chat input.
 */
public enum PromptEnhanceStatus {
    IDLE,
    OPTIMIZING,
    OPTIMIZED
}
