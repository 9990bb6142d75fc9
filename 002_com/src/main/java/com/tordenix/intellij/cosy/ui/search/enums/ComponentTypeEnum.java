/*
 * Two component kinds, each with a camelCase type string, such as comboBox, returned by getType.
 */
package com.tordenix.intellij.cosy.ui.search.enums;

/**
 * 组件类型枚举
 */
public enum ComponentTypeEnum {

    GENERAL("general"),
    COMBOBOX("comboBox")
    ;

    private final String type;

    ComponentTypeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
