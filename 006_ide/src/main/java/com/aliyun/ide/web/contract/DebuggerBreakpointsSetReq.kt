/*
 * Mutable request body for setting a breakpoint, carrying its identity and location, the condition
 * and expressions to evaluate, the logpoint format and level, and result fields such as status,
 * stack frames and variables. Every property is nullable and starts as null, except the
 * expressions, evaluated-expression and variable-table lists, which start empty. Jackson reads the
 * annotated getter, so the JSON key stays isFinalState rather than the finalState a Boolean
 * is-getter would otherwise yield.
 */
package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.SourceLocationDTO
import com.aliyun.ide.web.contract.dto.StackFrameDTO
import com.aliyun.ide.web.contract.dto.StatusMessageDTO
import com.aliyun.ide.web.contract.dto.VariableDTO
import com.fasterxml.jackson.annotation.JsonProperty

/**
 * 这是 [DebuggerService.set] RPC 的请求消息。
 */
class DebuggerBreakpointsSetReq {
    /**
     * ID of the debuggee the breakpoint is set on.
     */
    var debuggeeId: String? = null
    /**
     * Version string of the client sending the request.
     */
    var clientVersion: String? = null

    /**
     * 金丝雀选项。
     */
    var canaryOption: String? = null

    /**
     * 断点的 ID。
     */
    var id: String? = null

    /**
     * 断点的操作。
     */
    var action: String? = null

    /**
     * actionType 定义操作的类型。
     */
    var actionType: String? = null

    /**
     * 断点应该设置在哪里。
     */
    var location: SourceLocationDTO? = null

    /**
     * 可选的布尔表达式，调试器仅在满足时中断。
     * 如果表达式评估为假，调试器将继续执行而不通知用户。
     */
    var condition: String? = null

    /**
     * 在断点位置求值的表达式列表。
     */
    var expressions: MutableList<String>? = ArrayList()

    /**
     * 日志点输出的消息格式。
     */
    var logMessageFormat: String? = null

    /**
     * LogLevel定义日志点发出日志的级别。
     */
    var logLevel: String? = null

    /**
     * 表示断点是否已处于最终状态。
     */
    @get:JsonProperty("isFinalState")
    var isFinalState: Boolean? = null

    /**
     * 创建断点的时间。
     */
    var createTime: String? = null

    /**
     * 当断点达到最终状态时填写的时间。
     */
    var finalTime: String? = null

    /**
     * 断点发起者的电子邮件地址。
     */
    var userEmail: String? = null

    /**
     * 断点的状态信息。
     */
    var status: StatusMessageDTO? = null

    /**
     * 断点命中时的堆栈帧。
     */
    var stackFrames: StackFrameDTO? = null

    /**
     * 已求值的表达式及其结果。
     */
    var evaluatedExpressions: List<VariableDTO>? = ArrayList()

    /**
     * 变量表。
     */
    var variableTable: List<VariableDTO>? = ArrayList()

    /**
     * 断点的标签。
     */
    var labels: MutableMap<String, String>? = null

    /**
     * 金丝雀的过期时间。
     */
    var canaryExpireTime: String? = null

    /**
     * 断点的状态。
     */
    var state: String? = null
}
