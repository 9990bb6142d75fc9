/*
 * Two agent tags, each pairing an upper-case id with its "@"-prefixed name, with Lombok getters on
 * both fields.
 */
package com.tordenix.intellij.cosy.chat.enums;

import lombok.Getter;

public enum AgentTagEnum {
    WORKSPACE("WORKSPACE", "@workspace"), TERMINAL("TERMINAL", "@terminal"),
    ;

    @Getter
    final String id;
    @Getter
    final String name;


    AgentTagEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
