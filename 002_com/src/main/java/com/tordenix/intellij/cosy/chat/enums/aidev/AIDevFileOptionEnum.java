/*
 * Accept and reject choices for a file, each with an id equal to its constant name.
 */
package com.tordenix.intellij.cosy.chat.enums.aidev;

import lombok.Getter;

public enum AIDevFileOptionEnum {
    ACCEPT("ACCEPT"),
    REJECT("REJECT");

    @Getter
    public final String id;

    AIDevFileOptionEnum(String id) {
        this.id = id;
    }
}
