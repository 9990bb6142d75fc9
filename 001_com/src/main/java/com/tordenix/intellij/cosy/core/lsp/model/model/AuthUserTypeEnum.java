/*
 * Maps each user tier constant to its lowercase wire string, which getUserType returns.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

public enum AuthUserTypeEnum {
    UserTypePersonalStandard("personal_standard"),
    UserTypePersonalProfessional("personal_professional"),
    UserTypeEnterpriseStandard("enterprise_standard"),
    UserTypeEnterpriseDedicated("dedicated_enterprise"),
    /**
     * Constant names and their strings differ here, so compare getUserType values rather than
     * constant names.
     */
    UserTypeEnterpriseDedicatedLegacy("enterprise_professional");

    private String userType;

    AuthUserTypeEnum(String userType) {
        this.userType = userType;
    }

    public String getUserType() {
        return this.userType;
    }
}
