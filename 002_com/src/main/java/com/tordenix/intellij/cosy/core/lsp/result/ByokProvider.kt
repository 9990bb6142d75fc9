/*
 * One provider entry: localized name, API key page URL, required input fields, and models grouped
 * by type.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

class ByokProvider {
    var key: String? = null
    @SerializedName("display_name")
    var displayName: ByokDisplayName? = null
    @SerializedName("api_key_url")
    var apiKeyUrl: String? = null
    var fields: List<ByokField>? = null
    var types: List<ByokProviderType>? = null
}
