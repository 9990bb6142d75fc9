/*
 * Names the places in the IDE from which a chat can be started, each with the lower-case name that
 * getName returns.
 */
package com.tordenix.intellij.qoder.chat.enums;

public enum TriggerPlaceEnum {
    TOOL_WINDOW("tool_window"),
    EDITOR_POPUP("editor_popup"),
    MENU_POPUP("menu_popup"),
    ASK_INPUT_PANEL("ask_input_panel");

    private final String name;

    TriggerPlaceEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
