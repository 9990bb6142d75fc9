/*
 * Holds nullable feature flags decoded by Gson, reading commitIndexing from the JSON key
 * commit_indexing.
 */
package com.tordenix.intellij.cosy.core.lsp.model.model

import com.google.gson.annotations.SerializedName

data class FeaturePermissionInfo(
    var quest: Boolean? = null,
    var wiki: Boolean? = null,
    @SerializedName("commit_indexing")
    var commitIndexing: Boolean? = null,
)
