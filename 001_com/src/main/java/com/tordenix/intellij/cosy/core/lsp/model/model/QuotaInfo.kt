/*
 * Describes one quota's total, usage, cap, remainder and percentage as nullable Floats;
 * CreditUsageResult nests it three times.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model

data class QuotaInfo(
    var organizationId: String? = null,
    var total: Float? = null,
    var used: Float? = null,
    var cap: Float? = null,
    var remaining: Float? = null,
    var percentage: Float? = null,
    var available: Boolean? = null,
    var unit: String? = null,
    var detailUrl: String? = null,
)
