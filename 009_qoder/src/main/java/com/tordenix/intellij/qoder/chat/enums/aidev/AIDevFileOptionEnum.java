/*
 * File review choices, accept or reject, each with a public id equal to its constant name.
 */
package com.tordenix.intellij.qoder.chat.enums.aidev;

import lombok.Getter;

@Getter
public enum AIDevFileOptionEnum {
    ACCEPT("ACCEPT"),
    REJECT("REJECT");

    public final String id;

    AIDevFileOptionEnum(String id) {
        this.id = id;
    }
}
