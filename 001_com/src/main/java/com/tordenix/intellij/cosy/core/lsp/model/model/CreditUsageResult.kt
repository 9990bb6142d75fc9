/*
 * Holds credit usage decoded by Gson, with three nested QuotaInfo records for the user, add-on and
 * organization quotas.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model

import com.google.gson.annotations.SerializedName

/**
 * Gson reads addonQuota from the JSON key addOnQuota.
 */
data class CreditUsageResult(
    var userId: String? = null,
    var userType: String? = null,
    var usageType: String? = null,
    var totalUsagePercentage: Float? = null,
    var isQuotaExceeded: Boolean? = null,

    var userQuota: QuotaInfo? = null,
    var expiresAt: Long? = null,
    var addCreditsUrl: String? = null,
    var upgradeUrl: String? = null,

    @SerializedName("addOnQuota")
    var addonQuota: QuotaInfo? = null,
    var orgResourcePackage: QuotaInfo? = null,
)
