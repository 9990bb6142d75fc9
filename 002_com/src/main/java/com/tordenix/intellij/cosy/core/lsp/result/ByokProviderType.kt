/*
 * Groups a provider's models under one localized type label.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

class ByokProviderType {
    @SerializedName("display_name")
    var displayName: ByokDisplayName? = null
    var models: List<ByokModel>? = null
}
