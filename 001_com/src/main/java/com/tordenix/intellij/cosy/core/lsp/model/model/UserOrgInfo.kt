package com.tordenix.intellij.cosy.core.lsp.model.model

import com.google.gson.annotations.SerializedName

/**
 * 组织信息
 * 包含用户在某个组织中的角色和权限信息
 */
data class UserOrgInfo(
    @SerializedName("org_id")
    var orgId: String? = null,
    @SerializedName("role_name")
    var roleName: String? = null,
    @SerializedName("is_suspended")
    var isSuspended: Boolean? = null,
    @SerializedName("can_manage_subscriptions")
    var canManageSubscriptions: Boolean? = null,
    @SerializedName("resource_package_feature_enabled")
    var resourcePackageFeatureEnabled: Boolean? = null
)
