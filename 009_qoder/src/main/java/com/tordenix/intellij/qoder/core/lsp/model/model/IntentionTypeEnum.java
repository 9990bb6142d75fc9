/*
 * Intention types, each holding a lowercase string value exposed by the generated getValue().
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Getter;

@Getter
public enum IntentionTypeEnum {
    /**
     * CHAT's value is "common", not "chat".
     */
    CHAT("common"),
    DEVELOPER("dev"),
    UNITTEST("unittest"),
    UI_TO_CODE("ui_to_code"),
    COMMON_AGENT("common_agent");

    private final String value;

    IntentionTypeEnum(String value) {
        this.value = value;
    }
}
