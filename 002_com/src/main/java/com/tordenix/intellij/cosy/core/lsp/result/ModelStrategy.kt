/*
 * Nullable model strategy fields for fastjson, mapping disabledMessageKey to the JSON name
 * disabled_message_key.
 */
package com.tordenix.intellij.cosy.core.lsp.result

import com.alibaba.fastjson.annotation.JSONField

data class ModelStrategy(
    var tag: String? = null,
    var enabled: Boolean? = null,
    @JSONField(name = "disabled_message_key")
    var disabledMessageKey: String? = null,
    var priority: Int? = null
)
