/*
 * Carries an entry id plus optional new and local text content.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model

data class UpdateWorkingSpaceFileContentRequest(
    var id: String,

    var content: String? = null,

    var localContent: String? = null,
)
