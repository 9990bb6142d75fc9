package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.DebuggeeDTO

/**
 * ControllerRegisterReq 是 [DebuggerService.register] RPC 的请求消息。
 */
class ControllerRegisterReq {
    /**
     * debuggee 调试器的静态信息。
     */
    var debuggee: DebuggeeDTO? = null
}
