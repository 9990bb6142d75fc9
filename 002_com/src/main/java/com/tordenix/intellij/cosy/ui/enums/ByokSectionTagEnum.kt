/*
 * Enumerates tags with a lookup key, name key and hex color; of returns the entry whose key equals
 * the argument, or null if none matches.
 */
package com.tordenix.intellij.cosy.ui.enums

enum class ByokSectionTagEnum(
        @JvmField val key: String,
        @JvmField val nameKey: String,
        @JvmField val color: String
) {
    LIMITED_TIME_FREE("limited_time_free", "chat.model.class.tag.limited_time_free", "#2ADB5C");

    companion object {
        @JvmStatic
        fun of(tagKey: String): ByokSectionTagEnum? {
            return values().firstOrNull { it.key == tagKey }
        }
    }
}
