/*
 * Carries a user's plan details as read from JSON, with Lombok supplying accessors, a builder and
 * the constructors.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serial;
import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class UserPlanResult implements Serializable {

    @Serial
    private static final long serialVersionUID = -2765714294264695151L;

    /**
     * SerializedName maps each snake_case JSON key to its camelCase field when Gson reads or
     * writes this class.
     */
    @SerializedName("user_type")
    private String userType;

    @SerializedName("plan_tier_name")
    private String planTierName;

    @SerializedName("is_highest_tier")
    private Boolean isHighestTier;

    /**
     * Boxed Long and Boolean fields stay null when their keys are missing from the JSON.
     */
    @SerializedName("start_date")
    private Long startDate;

    @SerializedName("end_date")
    private Long endDate;

}
