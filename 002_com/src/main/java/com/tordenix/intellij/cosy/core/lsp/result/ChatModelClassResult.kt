package com.tordenix.intellij.cosy.core.lsp.result

import com.google.gson.annotations.SerializedName

/**
 * ChatModelClass 配置结构。
 * 字段名采用 lowerCamelCase 匹配 gson 默认行为。
 */
class ChatModelClassResult {
    var name: String? = null
    var displayName: String? = null

    /**
     * 多模态标识
     */
    var multiModalSupported: Boolean? = null

    /**
     * 是否启用
     */
    var enabled: Boolean? = null

    /**
     * 积分倍率
     */
    var priceFactor: Double? = null

    /**
     * 定价倍率（原价倍率）；key 与字段名一致，走默认序列化即可
     */
    var originalPriceFactor: Double? = null

    /**
     * 深度思考标识
     */
    var reasoningSupported: Boolean? = null

    /**
     * 是否默认模型
     */
    @SerializedName("isDefault")
    var isDefault: Boolean? = null

    /**
     * 是否新模型
     */
    @SerializedName("isNew")
    var isNew: Boolean? = null

    /**
     * 标签
     */
    var tags: List<String>? = null

    /**
     * 图标
     */
    var icon: String? = null

    /**
     * 策略列表
     */
    var strategies: List<ModelStrategy>? = null

    /**
     * 客户端本地虚拟字段：由当前用户策略命中该模型导致禁用。
     * 不参与 JSON (反)序列化。
     */
    @Transient
    var isDisabledByStrategy: Boolean = false

    /**
     * enabled && !isDisabledByStrategy.
     * NOT to be confused with raw `enabled == true` — when a strategy hits a model, the model is
     * disabled even if `enabled` is true.
     */
    val isSelectable: Boolean
        get() = enabled == true && !isDisabledByStrategy
}
