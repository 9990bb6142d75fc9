/*
 * Builds the account to switch to through two factories; the enterprise factory starts from the
 * individual result, then adds orgId and replaces userType.
 */
package com.tordenix.intellij.qoder.core.lsp.model.params;

import lombok.Data;

/**
 * The identity to switch to: the user alone, or the user in an organization.
 */
@Data
public class SwitchAccountParams {
    private String userId;

    private String orgId;

    private String userType;

    /**
     * Leaves orgId null and sets userType to personal.
     */
    public static SwitchAccountParams createIndividual(String userId) {
        SwitchAccountParams params = new SwitchAccountParams();
        params.userId = userId;
        params.userType = "personal";
        return params;
    }

    public static SwitchAccountParams createEnterprise(String userId, String orgId) {
        SwitchAccountParams params = createIndividual(userId);
        params.orgId = orgId;
        params.userType = "enterprise";
        return params;
    }
}
