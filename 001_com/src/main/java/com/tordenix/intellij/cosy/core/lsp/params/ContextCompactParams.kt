package com.tordenix.intellij.cosy.core.lsp.params

import com.tordenix.intellij.qoder.chat.model.ChatAskParam

/**
 * 上下文压缩请求参数
 */
data class ContextCompactParams(
    var sessionId: String,
    var requestId: String,
    var operation: String,
    var mode: String,
    var chatParams: ChatAskParam? = null,
    var extra: Map<String, Any>? = null
)
