/*
 * Lists the chat agent tags, each pairing a fixed id with the @-prefixed label shown to the user.
 */
package com.tordenix.intellij.cosy.chat.enums;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

public enum AgentTagEnum {
    WORKSPACE("WORKSPACE", "@workspace"),
    TERMINAL("TERMINAL", "@terminal"),
    /**
     * This label is read from the resource bundle once, when the enum class loads.
     */
    LINGMA("LINGMA", "@" + CosyBundle.message("tag.agent.lingma"))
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
