/*
 * Enumerates model class tags with a lookup key, name key and hex color; of scans the entries for
 * an equal key and returns null when none matches.
 */
package com.tordenix.intellij.cosy.ui.enums

/**
 * 模型类别标签枚举
 */
enum class ChatModelClassTagEnum(
        @JvmField val key: String,
        @JvmField val nameKey: String,
        @JvmField val color: String
) {
    LIMITED_TIME_FREE("limited_time_free", "chat.model.class.tag.limited_time_free", "#2ADB5C");

    companion object {
        @JvmStatic
        fun of(tagKey: String): ChatModelClassTagEnum? {
            return values().firstOrNull { it.key == tagKey }
        }
    }
}
