/*
 * Inline trigger modes with wire names that differ from the constant names, such as CURSOR to
 * "cursor_change".
 */
package com.tordenix.intellij.qoder.search.enums;

public enum InlineTriggerModeEnum {

    /**
     * 输入触发
     */
    TYPING("typing"),
    /**
     * 补全搜索框触发
     */
    LOOKUP("lookup"),
    /**
     * 光标触发
     */
    CURSOR("cursor_change"),
    /**
     * 接受编辑
     */
    ACCEPTED("accept_edit"),
    /**
     * 自动编辑
     */
    AUTO("auto_edit");

    String name;

    InlineTriggerModeEnum(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Linear, case-sensitive lookup by wire name: "auto_edit" gives AUTO, while "auto" or null
     * gives null.
     */
    public static InlineTriggerModeEnum getTriggerModeEnum(String name) {
        InlineTriggerModeEnum[] values = InlineTriggerModeEnum.values();//获取所有枚举类
        for (InlineTriggerModeEnum m : values) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }
}
