/*
 * Describes one bring-your-own-key model read from JSON and converts it into a chat model list
 * entry.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

class ByokModel {
    var key: String? = null
    @SerializedName("display_name")
    var displayName: String? = null
    @SerializedName("is_vl")
    var isVl: Boolean? = null
    @SerializedName("is_reasoning")
    var isReasoning: Boolean? = null
    var format: String? = null
    @SerializedName("max_input_tokens")
    var maxInputTokens: Int? = null

    /**
     * The name comes from key, the capability flags copy over unchanged, and both price factors
     * are set to 0.0; the default, new, tags, icon and strategies fields stay null.
     */
    fun toChatModelClassResult(enabled: Boolean): ChatModelClassResult = ChatModelClassResult().apply {
        name = key
        this.displayName = this@ByokModel.displayName
        multiModalSupported = isVl
        reasoningSupported = isReasoning
        this.enabled = enabled
        priceFactor = 0.0
        originalPriceFactor = 0.0
    }
}
