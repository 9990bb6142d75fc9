/*
 * Agent tags, each pairing an upper-case id with its @-prefixed display text; Lombok generates the
 * getters.
 */
package com.tordenix.intellij.qoder.chat.enums;

import com.tordenix.intellij.cosy.ui.search.location.CosyBundle;

import lombok.Getter;

@Getter
public enum AgentTagEnum {
    WORKSPACE("WORKSPACE", "@workspace"),
    TERMINAL("TERMINAL", "@terminal"),
    /**
     * The suffix is resolved from the bundle once, when the enum class initialises.
     */
    LINGMA("LINGMA", "@" + CosyBundle.message("tag.agent.lingma"));

    final String id;
    final String name;

    AgentTagEnum(String id, String name) {
        this.id = id;
        this.name = name;
    }

}
