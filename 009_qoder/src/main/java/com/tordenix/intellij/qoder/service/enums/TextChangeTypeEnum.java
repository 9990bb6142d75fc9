/*
 * Kinds of text change, each mapped to a lowercase type string read through the Lombok-generated
 * getType.
 */
package com.tordenix.intellij.qoder.service.enums;

import lombok.Getter;

public enum TextChangeTypeEnum {
    INSERT("insert"),
    TYPING("typing"),
    DELETE("delete")
    ;

    @Getter
    private final String type;

    TextChangeTypeEnum(String type) {
        this.type = type;
    }
}
