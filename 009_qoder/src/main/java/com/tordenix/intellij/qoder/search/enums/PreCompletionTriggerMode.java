/*
 * Pre-completion trigger modes; Lombok's @Getter generates getName for the private field.
 */
package com.tordenix.intellij.qoder.search.enums;

import lombok.Getter;

@Getter
public enum PreCompletionTriggerMode {


    AUTO("auto"),
    /**
     * 手动模式
     */
    MANUAL("manual"),
    /**
     * 光标变化
     */
    CURSOR("cursor");

    private final String name;

    PreCompletionTriggerMode(String name){
        this.name = name;
    }

    /**
     * Returns the constant whose name matches exactly; an unknown name or null gives null.
     */
    public static PreCompletionTriggerMode getTriggerModeEnum(String name) {
        PreCompletionTriggerMode[] values = PreCompletionTriggerMode.values();//获取所有枚举类
        for (PreCompletionTriggerMode m : values) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }
}
