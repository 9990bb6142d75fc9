/*
 * User plans, each pairing a user-type string with a display tier name and an icon; getByUserType
 * maps the string back to its constant.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.qoder.icons.QoderIcons;

import javax.swing.Icon;

import lombok.Getter;

@Getter
public enum UserPlanEnum {
    /**
     * Several tiers share the same icon, so the icon alone does not identify a plan.
     */
    PERSONAL_STANDARD("personal_standard", "Free", QoderIcons.EditionIndividualIcon),
    PERSONAL_PROFESSIONAL_TRIAL("personal_professional_trial", "Pro Trial", QoderIcons.EditionEnterpriseDedicatedIcon),
    PERSONAL_PROFESSIONAL("personal_professional", "Pro", QoderIcons.EditionEnterpriseDedicatedIcon),
    PERSONAL_PROFESSIONAL_PLUS("personal_professional_plus", "Pro Plus", QoderIcons.EditionEnterpriseDedicatedIcon),
    PERSONAL_ULTRA("personal_ultra", "Ultra", QoderIcons.EditionEnterpriseStandardIcon);

    private final String userType;
    private final String planTierName;
    private final Icon icon;

    UserPlanEnum(String userType, String planTierName, Icon icon) {
        this.userType = userType;
        this.planTierName = planTierName;
        this.icon = icon;
    }

    /**
     * Matches case-sensitively on userType, not the tier name: "personal_professional" gives
     * PERSONAL_PROFESSIONAL, while "Pro" gives null.
     */
    public static UserPlanEnum getByUserType(String userType) {
        for (UserPlanEnum value : values()) {
            if (value.userType.equals(userType)) {
                return value;
            }
        }
        // Unlike ToolAutoRunEnum, an unknown or null type returns null, so callers must check for
        // it.
        return null;
    }
}
