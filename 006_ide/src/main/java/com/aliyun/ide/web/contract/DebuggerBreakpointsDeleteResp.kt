package com.aliyun.ide.web.contract

/**
 * 这是 [DebuggerService.delete] RPC 的响应消息。
 * 目前不包含任何字段。
 */
class DebuggerBreakpointsDeleteResp
