/*
 * Request body for registering a custom model; the optional capability flags and token limit use
 * snake_case JSON keys through Gson.
 */
package com.tordenix.intellij.cosy.core.lsp.params

import com.google.gson.annotations.SerializedName

data class CustomModelParam(
    val provider: String,
    val model: String,
    @SerializedName("is_vl")
    val isVl: Boolean? = null,
    @SerializedName("is_reasoning")
    val isReasoning: Boolean? = null,
    @SerializedName("max_input_tokens")
    val maxInputTokens: Int? = null,
    val parameters: Map<String, String> = emptyMap()
)
