package com.tordenix.intellij.qoder.ui.config;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An identity to sign in as: the user alone (type "personal") or the user in an organization
 * (type "org").
 */
@Data
@AllArgsConstructor
public class AuthOrgItem {
    private String aliyunUid;

    private String orgId;

    private String name;

    private String type;

    /**
     * What the sign-in goes under: the organization, or the user for a personal identity.
     */
    public String getKey() {
        return StringUtils.isNotBlank(orgId) ? orgId : aliyunUid;
    }

    public String getDisplay() {
        return name;
    }
}
