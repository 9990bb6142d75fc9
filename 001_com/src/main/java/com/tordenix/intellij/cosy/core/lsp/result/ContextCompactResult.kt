/*
 * Reports one session's compaction outcome; token counts default to zero and error fields to null.
 */
package com.tordenix.intellij.cosy.core.lsp.result

data class ContextCompactResult(
    var sessionId: String,
    var requestId: String,
    var isSuccess: Boolean,
    var errorMessage: String? = null,
    var errorCode: String? = null,
    var usedTokens: Int = 0,
    var limitTokens: Int = 0,
)
