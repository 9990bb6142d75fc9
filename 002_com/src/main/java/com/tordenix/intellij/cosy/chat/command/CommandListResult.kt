package com.tordenix.intellij.cosy.chat.command

/**
 * 命令（斜杠命令）列表返回结构体类
 * 用于获取命令列表接口的返回结果
 *
 * @param data 命令列表数据
 * @param success 调用是否成功
 */
data class CommandListResult(
    var data: List<CommandItem>? = null,
    var success: Boolean? = null,
) {
    /**
     * 命令项数据结构
     *
     * @param name 命令名称
     * @param description 命令描述
     * @param hint 命令提示
     * @param allowedTools 允许使用的工具
     * @param enabledHistory 是否启用历史记录
     * @param rangeType 命令作用域类型
     * @param invokeType 调用类型
     * @param source 命令来源
     */
    data class CommandItem(
        var name: String? = null,
        var description: String? = null,
        var hint: String? = null,
        var allowedTools: String? = null,
        var enabledHistory: Boolean? = null,
        var rangeType: String? = null,
        var invokeType: String? = null,
        var source: String? = null,
    )
}
