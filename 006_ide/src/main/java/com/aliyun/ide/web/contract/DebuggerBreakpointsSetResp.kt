package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointDTO

/**
 * 这是 [DebuggerService.set] RPC 的响应消息。
 */
class DebuggerBreakpointsSetResp(
        var breakpoint: BreakpointDTO? = null
)
