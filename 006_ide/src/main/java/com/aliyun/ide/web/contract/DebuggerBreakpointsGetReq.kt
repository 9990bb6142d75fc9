package com.aliyun.ide.web.contract

/**
 * 这是 [DebuggerService.get] RPC 的请求消息。
 */
class DebuggerBreakpointsGetReq {
    /**
     * Debuggee ID.
     */
    var debuggeeId: String? = null

    /**
     * 断点 ID。
     */
    var breakpointId: String? = null

    /**
     * waitToken 调试器最后看到的等待令牌。
     */
    var waitToken: String? = null
    /**
     * Starts null like every field here; no version is filled in.
     */
    var clientVersion: String? = null
}
