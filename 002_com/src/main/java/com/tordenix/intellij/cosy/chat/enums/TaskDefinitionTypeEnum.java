/*
 * Tags a task definition as user-defined ("custom") or built-in ("system") through its type
 * string.
 */
package com.tordenix.intellij.cosy.chat.enums;

import lombok.Getter;

@Getter
public enum TaskDefinitionTypeEnum {
    // 用户自定义指令
    CUSTOM_COMMAND("custom"),
    // 系统指令
    SYSTEM_COMMAND("system"),
    ;

    TaskDefinitionTypeEnum(String type) {
        this.type = type;
    }

    private final String type;
}
