/*
 * One provider input field: its key, localized label and type string.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

class ByokField {
    var key: String? = null
    @SerializedName("display_name")
    var displayName: ByokDisplayName? = null
    var type: String? = null
}
