/*
 * Lists the ways of logging in. getLabel gives each one's label, which is the constant's name in
 * lowercase.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum LoginModeEnum {
    ACCESS_KEY("access_key"),
    INTL_ACCESS_KEY("intl_access_key"),
    PERSONAL_TOKEN("personal_token"),
    DEDICATED("dedicated");

    private final String label;

    LoginModeEnum(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
