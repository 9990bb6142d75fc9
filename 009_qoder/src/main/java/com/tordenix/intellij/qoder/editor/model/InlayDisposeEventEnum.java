package com.tordenix.intellij.qoder.editor.model;

/**
 * Why a completion or next-edit suggestion shown in the editor was taken away.
 */
public enum InlayDisposeEventEnum {
    ACCEPTED("accepted"),
    CHANGE_ACTION("change_action"),
    CHANGE_CARET("change_caret"),
    CHANGE_COMMAND("change_command"),
    DOCUMENT_CHANGE("document_change"),
    ESC_ACTION("esc_action"),
    GENERATING("generating"),
    LIVE_TEMPLATE("live_template"),
    TOGGLE_COMPLETION("toggle_completion"),
    TRIGGER_ACTION("trigger_action"),
    TYPING("typing");

    private final String name;

    InlayDisposeEventEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
