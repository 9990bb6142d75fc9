/*
 * Maps each account type constant to a lowercase string read through getUserType; the last two
 * constants hold the same string, so that string alone does not tell them apart.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

public enum AuthUserTypeEnum {
    UserTypePersonalStandard("personal_standard"),
    UserTypePersonalProfessional("personal_professional"),
    UserTypeEnterpriseStandard("enterprise_standard"),
    UserTypeEnterpriseDedicated("enterprise_professional"),
    UserTypeEnterpriseDedicatedLegacy("enterprise_professional"),
    ;

    private String userType;
    AuthUserTypeEnum(String userType) {
        this.userType = userType;
    }
    public String getUserType() {
        return userType;
    }
}
