/*
 * Completion modes with lowercase string values; Lombok's @Getter adds getMode for the public
 * field.
 */
package com.tordenix.intellij.qoder.search.enums;

import lombok.Getter;

@Getter
public enum CodeCompletionModeEnum {
    /**
     * 自动
     */
    AUTO("auto"),
    /**
     * 速度优先
     */
    SPEED("speed"),
    /**
     * 长度优先
     */
    LENGTH("length");

    public final String mode;

    CodeCompletionModeEnum(String mode){
        this.mode = mode;
    }
}
