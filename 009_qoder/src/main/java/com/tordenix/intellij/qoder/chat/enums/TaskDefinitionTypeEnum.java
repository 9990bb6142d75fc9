/*
 * Task definition kinds, each mapped to the lower-case type string its getter returns.
 */
package com.tordenix.intellij.qoder.chat.enums;

import lombok.Getter;

@Getter
public enum TaskDefinitionTypeEnum {

    CUSTOM_COMMAND("custom"),
    System_COMMAND("system");

    private final String type;

    TaskDefinitionTypeEnum(String type) {
        this.type = type;
    }

}
