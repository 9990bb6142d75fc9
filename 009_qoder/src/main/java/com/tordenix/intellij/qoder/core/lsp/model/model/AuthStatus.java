package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

/**
 * The signed-in user as the language server reports it: the login state and licence whitelist as
 * AuthStateEnum and AuthWhitelistStatusEnum values, the user and organization.
 */
@Data
public class AuthStatus {
    /**
     * Shared answer for "nobody is signed in", used where no status could be read.
     */
    public static final AuthStatus NOT_LOGIN = new AuthStatus();

    static {
        NOT_LOGIN.setStatus(AuthStateEnum.NOT_LOGIN.getValue());
        NOT_LOGIN.setWhitelist(AuthWhitelistStatusEnum.UNKNOWN.getValue());
    }

    private Integer status;

    private Integer whitelist;

    private String id;

    private String name;

    private String avatarUrl;

    private String orgId;

    private String orgName;

    private String userType;

    private Boolean isSubAccount;

    private String cloudType;

    public boolean isLoggedIn() {
        return status != null && status == AuthStateEnum.LOGIN.getValue();
    }

    /**
     * Signed in and licensed: the only state in which the assistant answers.
     */
    public boolean isAllow() {
        return isLoggedIn() && whitelist != null && whitelist == AuthWhitelistStatusEnum.PASS.getValue();
    }
}
