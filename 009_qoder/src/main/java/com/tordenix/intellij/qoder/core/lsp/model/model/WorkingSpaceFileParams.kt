/*
 * Identifies a working-space entry, optionally narrowed by session, file and version.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model

data class WorkingSpaceFileParams(
    var id: String,

    var sessionId: String? = null,

    var fileId: String? = null,

    var version: String ?= null,
)
