package com.tordenix.intellij.cosy.chat.command

/**
 * 斜杠命令信息
 *
 * 用于表示斜杠命令的统一模型，
 * 同时携带 hint / allowedTools / enabledHistory 字段。
 *
 * @param name 命令名称
 * @param description 命令描述
 * @param type 命令类型
 * @param hint 命令提示信息
 * @param allowedTools 允许使用的工具列表
 * @param enabledHistory 是否启用历史记录
 */
data class SlashCommandInfo(
    val name: String,
    val description: String,
    val type: SlashCommandType,
    val hint: String? = null,
    val allowedTools: String? = null,
    val enabledHistory: Boolean = true,
)
