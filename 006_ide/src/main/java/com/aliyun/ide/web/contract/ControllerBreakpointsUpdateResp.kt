package com.aliyun.ide.web.contract

/**
 * 这是 [DebuggerService.update] RPC 的响应。
 * 目前不包含任何字段。
 */
class ControllerBreakpointsUpdateResp
