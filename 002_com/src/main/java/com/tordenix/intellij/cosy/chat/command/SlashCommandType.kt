package com.tordenix.intellij.cosy.chat.command

/**
 * Slash Command Type Enum
 *
 * 斜杠命令类型枚举
 */
enum class SlashCommandType(val prefix: String, val suffixKey: String) {
    /**
     * The prefix with its trailing slash removed labels duplicate command names in the list.
     */
    PROJECT("project:/", "command.type.suffix.project"),  // 项目级命令
    USER("user:/", "command.type.suffix.user");           // 用户级命令
}
