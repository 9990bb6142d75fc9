package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.BreakpointDTO

/**
 * ControllerBreakpointsUpdateReq 更新断点的状态。
 */
class ControllerBreakpointsUpdateReq {
    /**
     * debuggeeId 被调试者的 ID。
     */
    var debuggeeId: String? = null

    /**
     * breakpointId 断点的 ID。
     */
    var breakpointId: String? = null

    /**
     * breakpoint 要更新的断点。
     */
    var breakpoint: BreakpointDTO? = null
}
