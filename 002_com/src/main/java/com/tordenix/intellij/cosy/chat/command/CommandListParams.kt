package com.tordenix.intellij.cosy.chat.command

/**
 * 命令（斜杠命令）列表参数类
 * 用于获取命令列表接口的请求参数
 *
 * @param entryType 命令入口类型
 * @param rangeType 命令作用域类型
 * @param source 命令来源
 */
data class CommandListParams(
    var entryType: String? = null,
    var rangeType: String? = null,
    var source: String? = null,
)
