/*
 * Serializable record of a user's plan, filled by Gson from snake_case JSON keys; Lombok supplies
 * accessors, a builder and both constructors.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class UserPlanResult implements Serializable {

    private static final long serialVersionUID = -2765714294264695151L;
    @SerializedName("user_type")
    private String userType;                // 用户类型
    @SerializedName("plan_tier_name")
    private String planTierName;            // 套餐名称
    /**
     * This boxed Boolean stays null when its key is absent, and Lombok names its getter
     * getIsPersonalVersion.
     */
    @SerializedName("is_personal_version")
    private Boolean isPersonalVersion;      // 个人版标志
    @SerializedName("is_highest_tier")
    private Boolean isHighestTier;          // 最高档次标志

    /**
     * This field has no SerializedName annotation, so Gson reads it from the key organization.
     */
    private UserOrgInfo organization;       // 用户组织信息

    @SerializedName("feature_allowed")
    private FeaturePermissionInfo featureAllowed;       // 功能权限

    /**
     * This boxed Long stays null when its key is missing.
     */
    @SerializedName("start_date")
    private Long startDate;
    @SerializedName("end_date")
    private Long endDate;
}
