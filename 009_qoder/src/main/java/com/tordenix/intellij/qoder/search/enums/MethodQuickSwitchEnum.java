/*
 * Two method quick-switch states with lowercase values.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum MethodQuickSwitchEnum {
    ENABLED("enabled"), DISABLED("disabled");

    private final String type;

    MethodQuickSwitchEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
