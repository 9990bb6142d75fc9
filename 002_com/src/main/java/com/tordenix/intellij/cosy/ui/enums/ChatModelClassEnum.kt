/*
 * Lists model classes, each with an id plus keys for its display name and tooltip; getById maps an
 * id back to its entry.
 */
package com.tordenix.intellij.cosy.ui.enums

/**
 * 模型类型
 */
enum class ChatModelClassEnum(
        val id: String,
        val displayNameKey: String,
        val tooltipKey: String
) {
    AUTO("auto", "chat.model.class.name.auto", "chat.model.class.name.auto.tooltip"),
    PERFORMANCE(
            "performance",
            "chat.model.class.name.performance",
            "chat.model.class.name.performance.tooltip"),
    EFFICIENT(
            "efficient", "chat.model.class.name.efficient", "chat.model.class.name.efficient.tooltip"),
    LITE("lite", "chat.model.class.name.lite", "chat.model.class.name.lite.tooltip");

    companion object {
        @JvmStatic
        fun getById(id: String?): ChatModelClassEnum? {
            // A null or unknown id matches no entry, so the result is null rather than an
            // exception.
            return values().firstOrNull { it.id == id }
        }
    }
}
