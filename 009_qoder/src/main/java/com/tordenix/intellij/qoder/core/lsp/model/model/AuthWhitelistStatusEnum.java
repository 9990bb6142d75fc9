/*
 * Licence check codes carried in AuthStatus.whitelist; isAllow needs PASS, code 1, together with
 * LOGIN.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

public enum AuthWhitelistStatusEnum {
    UNKNOWN(0),
    PASS(1),
    NO_LICENCE(2),
    ORG_ORDER_EXPIRED(3);

    private final int value;

    AuthWhitelistStatusEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
