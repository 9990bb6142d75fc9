/*
 * Maps the two document-opening targets to their string values.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum DocumentOpenModeEnum {
    OPEN_IN_IDEA("open_in_idea"),
    OPEN_IN_WEB("open_in_web");

    private final String type;

    DocumentOpenModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
