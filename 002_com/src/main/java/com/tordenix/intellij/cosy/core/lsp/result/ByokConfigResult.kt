package com.tordenix.intellij.cosy.core.lsp.result

/**
 * BYOK 配置结构。
 * 字段名采用 lowerCamelCase，匹配 gson 默认行为。
 */
class ByokConfigResult {
    /**
     * All fields are nullable because Gson leaves absent keys as null; callers must null-check.
     */
    var enabled: Boolean? = null
    var tags: List<String>? = null
    var providers: List<ByokProvider>? = null
}
