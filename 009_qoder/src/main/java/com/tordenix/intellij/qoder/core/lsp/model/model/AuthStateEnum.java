/*
 * Login state codes carried in AuthStatus.status; isLoggedIn compares against LOGIN, code 2.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

public enum AuthStateEnum {
    NOT_LOGIN(1),
    LOGIN(2),
    LOGIN_EXPIRED(3),
    NETWORK_ERROR(4),
    IP_BANNED_ERROR(5),
    APP_DISABLED_ERROR(6),
    ERROR(7);

    private final int value;

    AuthStateEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
