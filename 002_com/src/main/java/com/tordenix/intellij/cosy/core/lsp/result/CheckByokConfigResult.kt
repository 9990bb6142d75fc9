/*
 * Outcome of validating a BYOK configuration, with error code and message.
 */
package com.tordenix.intellij.cosy.core.lsp.result

/**
 * 校验 BYOK 配置返回结构。
 */
class CheckByokConfigResult {
    var success: Boolean? = null
    var errorCode: String? = null
    var errorMsg: String? = null
}
