package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointDTO

/**
 * 这是 [DebuggerService.get] RPC 的响应消息。
 * 注意 Breakpoint 字段是可选设置的。
 */
class DebuggerBreakpointsGetResp(
        var breakpoint: BreakpointDTO? = null,
        /**
         * nextWaitToken 为下一次调用 waitToken
         */
        var nextWaitToken: String? = null
)
