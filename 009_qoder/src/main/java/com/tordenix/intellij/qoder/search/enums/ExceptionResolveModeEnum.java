/*
 * Exception-resolve modes; the string values drop the "USE_" prefix of the constant names.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum ExceptionResolveModeEnum {
    DISABLED("disabled"),
    USE_SEARCH("search"),
    USE_GENERATE("generate");

    private final String type;

    ExceptionResolveModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
