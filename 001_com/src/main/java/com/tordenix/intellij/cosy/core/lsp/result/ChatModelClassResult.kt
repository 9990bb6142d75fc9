/*
 * Holds one chat model entry as read from JSON by Gson, with nullable names, capability flags,
 * price factors, tags and strategies. isSelectable joins the enabled flag with a strategy flag
 * that the payload never fills.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

class ChatModelClassResult {
    var name //模型名
            : String? = null
    var displayName //模型展示名称。举例：通义千问-Max
            : String? = null
    var multiModalSupported //是否支持多模态
            : Boolean? = null
    var enabled //是否可用
            : Boolean? = null

    /**
     * Gson fills this field from any of the three key spellings.
     */
    @SerializedName(value = "priceFactor", alternate = ["PriceFactor", "price_factor"])
    var priceFactor: Double? = null

    @SerializedName(value = "originalPriceFactor", alternate = ["OriginalPriceFactor", "original_price_factor"])
    var originalPriceFactor: Double? = null
    var reasoningSupported // 是否支持深度思考
            : Boolean? = null

    @SerializedName("isDefault")
    var isDefault // 是否默认
            : Boolean? = null

    @SerializedName("isNew")
    var isNew // 是否新模型
            : Boolean? = null
    var tags // 标签（Lite/免费/最新/特惠）
            : List<String>? = null
    var icon: String? = null
    var strategies: List<ModelStrategy>? = null

    @Transient
    var isDisabledByStrategy = false

    /**
     * A null enabled counts as unselectable, since only true passes.
     */
    val isSelectable: Boolean
        get() = enabled == true
                && !isDisabledByStrategy
}
