package com.aliyun.ide.web.contract

import com.aliyun.ide.web.contract.dto.DebuggeeDTO

/**
 * ControllerRegisterResp [DebuggerService.register] RPC的响应消息。
 */
class ControllerRegisterResp(
        var agentId: String? = null,//将被用于后续的 RPC。
        var debuggee: DebuggeeDTO? = null// 注册返回的被调试者信息。
)
