/*
 * Response holding the listed debuggees in a non-null list that starts empty.
 */
package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.DebuggeeDTO

/**
 * 这是 [DebuggerService.list] RPC 的响应消息。
 */
class DebuggerDebuggeesListResp {
    var debuggees: List<DebuggeeDTO> = ArrayList()
}
