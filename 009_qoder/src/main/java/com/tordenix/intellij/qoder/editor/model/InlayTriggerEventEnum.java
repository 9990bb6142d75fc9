/*
 * Names the sources that can trigger an inlay. Each constant carries a lowercase, hyphenated
 * string returned by getName.
 */
package com.tordenix.intellij.qoder.editor.model;

public enum InlayTriggerEventEnum {
    TYPING("typing"),
    DOCUMENT_CHANGE("document-change"),
    MANUAL_TRIGGER("manual-trigger"),
    ACCEPT_TRIGGER("accept-trigger"),
    LOOKUP_FINISHED("lookup-finished")
    ;

    InlayTriggerEventEnum(String name) {
        this.name = name;
    }

    String name;

    public String getName() {
        return name;
    }
}
