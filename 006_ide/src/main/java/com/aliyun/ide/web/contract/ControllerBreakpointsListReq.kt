package com.aliyun.ide.web.contract

/**
 * Every field is nullable and starts null, so unset means absent.
 */
class ControllerBreakpointsListReq {
    /**
     * debuggeeId 被调试者的 ID。
     */
    var debuggeeId: String? = null

    /**
     * waitToken 要求更新的令牌。
     */
    var waitToken: String? = null

    /**
     * 等待超时时是否仍按成功返回。
     */
    var successOnTimeout: Boolean? = null

    /**
     * agentId 从 [DebuggerService.register] 调用中获得。
     */
    var agentId: String? = null
}
