/*
 * Holds file text with its version and optional error code and message.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model

data class WorkingSpaceFileContent(
    var content: String,
    var version: String,
    var errorCode: String?,
    var errorMessage: String?,
)
