package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointDTO

/**
 * 这是 [DebuggerService.list] RPC 的结果。
 */
class ControllerBreakpointsListResp(
        var breakpoints: List<BreakpointDTO> = ArrayList(),
        var nextWaitToken: String? = null,//下一次更新的等待令牌。
        var waitExpired: Boolean? = null// 等待是否已过期。
)
