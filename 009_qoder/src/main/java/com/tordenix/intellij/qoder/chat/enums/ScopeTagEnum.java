/*
 * Scope tags, each pairing an upper-case id with the #-prefixed text shown for it; Lombok
 * generates getters for both.
 */
package com.tordenix.intellij.qoder.chat.enums;

import lombok.Getter;

@Getter
public enum ScopeTagEnum {
    FILE("FILE", "#file"),
    TEAM_DOCS("TEAM_DOCS", "#team docs"),
    SELECTED_CODE("SELECTED_CODE", "#selectedCode"),
    IMAGE("IMAGE", "#image");

    final String id;
    final String name;

    ScopeTagEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
