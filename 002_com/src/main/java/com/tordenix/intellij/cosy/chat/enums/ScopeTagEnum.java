/*
 * Lists the scope tags a chat message can reference, each pairing an id with its #-prefixed label.
 */
package com.tordenix.intellij.cosy.chat.enums;

import lombok.Getter;

/**
 * scope 枚举列表
 */
public enum ScopeTagEnum {
    FILE("FILE", "#file"),
    TEAM_DOCS("TEAM_DOCS", "#team docs"),
    SELECTED_CODE("SELECTED_CODE", "#selectedCode"),
    IMAGE("IMAGE","#image"),

    ;
    @Getter
    final String id;
    @Getter
    final String name;

    ScopeTagEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
