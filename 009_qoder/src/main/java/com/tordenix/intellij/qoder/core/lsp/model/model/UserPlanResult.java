/*
 * Holds a user's plan details as parsed from JSON by Gson. Each @SerializedName maps a snake_case
 * key onto its camelCase field. Lombok supplies the accessors, equals, hashCode, a builder and
 * both constructors.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import com.tordenix.intellij.cosy.core.lsp.model.model.UserOrgInfo;
import com.google.gson.annotations.SerializedName;

import java.io.Serial;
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

    @Serial
    private static final long serialVersionUID = -2765714294264695151L;
    @SerializedName("user_type")
    private String userType;

    @SerializedName("plan_tier_name")
    private String planTierName;

    @SerializedName("is_highest_tier")
    private Boolean isHighestTier;

    @SerializedName("is_personal_version")
    private Boolean isPersonalVersion;

    private UserOrgInfo organization;

    @SerializedName("start_date")
    private Long startDate;

    @SerializedName("end_date")
    private Long endDate;
}
