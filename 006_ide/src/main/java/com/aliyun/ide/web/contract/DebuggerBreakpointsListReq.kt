package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointActionValueDTO

/**
 * 这是 [DebuggerService.list] RPC 的请求消息。
 */
class DebuggerBreakpointsListReq {
    /**
     * debuggeeId 被调试者的 ID。
     */
    var debuggeeId: String? = null

    /**
     * includeAllUsers 当为 true 时，列表可以包括来自其他用户的数据。
     */
    var includeAllUsers: Boolean? = null

    /**
     * 可选标志，用于还包括非活动断点。
     */
    var includeInactive: Boolean? = null

    /**
     * 可选地只包括指定的操作变体。
     * 见 [BreakpointActionValueDTO]。
     */
    var action: BreakpointActionValueDTO? = null

    /**
     * 可选地剥离断点中的结果字段。
     */
    var stripResults: Boolean? = null

    /**
     * waitToken 从之前对这个 RPC 的响应中获得。
     */
    var waitToken: String? = null
    /**
     * All fields, the Boolean flags included, are nullable and start null, so an unset flag stays
     * distinct from false.
     */
    var clientVersion: String? = null
}
