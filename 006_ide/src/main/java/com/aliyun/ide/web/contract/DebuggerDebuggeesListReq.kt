/*
 * Filters for listing debuggees: project, whether to include inactive ones, and client version.
 */
package com.aliyun.ide.web.contract

/**
 * 这是 [DebuggerService.list] RPC 的请求消息。
 */
class DebuggerDebuggeesListReq {
    var project: String? = null
    var includeInactive: Boolean? = null
    var clientVersion: Boolean? = null
}
