package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointDTO

/**
 * 这是 [DebuggerService.list] RPC 的响应消息。
 */
class DebuggerBreakpointsListResp(
        var breakpoints: List<BreakpointDTO>? = ArrayList(),
        /**
         * 一个唯一的更改断点列表的标识符。
         * 这个等待令牌需要包含在后续的 List 调用中。
         */
        var nextWaitToken: String? =null
)
