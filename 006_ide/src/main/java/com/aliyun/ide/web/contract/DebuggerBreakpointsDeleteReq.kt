/*
 * Request body naming the debuggee and breakpoint to delete, with client version.
 */
package com.aliyun.ide.web.contract

/**
 * 这是 [DebuggerService.delete] RPC 的请求消息。
 */
class DebuggerBreakpointsDeleteReq {
    var debuggeeId: String? = null
    var breakpointId: String? = null
    var clientVersion: String? = null
}
