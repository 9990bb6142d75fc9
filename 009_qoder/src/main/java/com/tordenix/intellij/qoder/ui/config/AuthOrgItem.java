package com.tordenix.intellij.qoder.ui.config;

import com.tordenix.intellij.qoder.ui.search.component.PrettyListPopup;

import javax.swing.Icon;

import org.apache.commons.lang3.StringUtils;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * An identity to sign in as: the user alone (type "personal") or the user in an organization
 * (type "org").
 */
@Data
@AllArgsConstructor
public class AuthOrgItem implements PrettyListPopup.PrettyBaseListItem {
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

    @Override
    public String getDisplayName() {
        return name;
    }

    /**
     * Identities are listed by name alone.
     */
    @Override
    public Icon getIcon() {
        return null;
    }
}
