package com.tordenix.intellij.cosy.core.lsp.params

/**
 * 校验 BYOK 配置入参。
 */
data class CheckByokConfigParam(
    val provider: String,
    val model: String,
    val parameters: Map<String, String> = emptyMap()
)
