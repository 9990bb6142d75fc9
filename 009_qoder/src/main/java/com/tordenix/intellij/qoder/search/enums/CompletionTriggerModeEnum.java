/*
 * Completion trigger modes, each with a lowercase name string, plus a lookup from that string back
 * to the constant.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum CompletionTriggerModeEnum {
    AUTO("auto"),
    /**
     * 手动模式
     */
    MANUAL("manual"),
    /**
     * 接受补全
     */
    ACCEPT("accept"),
    /**
     * 切换补全
     */
    TOGGLE("toggle");

    String name;

    CompletionTriggerModeEnum(String name){
        this.name = name;
    }

    public String getName(){
        return this.name;
    }

    /**
     * Matching is exact and case-sensitive; an unknown name or null returns null, because
     * equals(null) is false.
     */
    public static CompletionTriggerModeEnum getTriggerModeEnum(String name) {
        CompletionTriggerModeEnum[] values = CompletionTriggerModeEnum.values();//获取所有枚举类
        for (CompletionTriggerModeEnum m : values) {
            if (m.name.equals(name)) {
                return m;
            }
        }
        return null;
    }
}
