/*
 * Web tool execution modes with camel-case type strings; Lombok's @Getter generates getType, and
 * there is no reverse lookup.
 */
package com.tordenix.intellij.qoder.search.enums;

import lombok.Getter;

@Getter
public enum WebToolsExecutionModeEnum {

    DISABLED("disabled"),
    /**
     * 自动执行
     */
    AUTO_EXECUTE("enabledAutoExecute"),
    /**
     * 执行前询问
     */
    ASK_EVERY_TIME("enabledAskEveryTime");

    private final String type;

    private WebToolsExecutionModeEnum(String type){
        this.type = type;
    }

}
