/*
 * Gathers the error codes the plugin compares against into one place as string constants. Codes
 * come in two shapes: numeric strings such as "110" or "40404" and word strings such as
 * "apply_timeout_error". Both are String values, so callers must compare text with equals, and
 * "400" here never equals the int 400. All values are distinct, so a code string maps back to
 * exactly one constant. EXTRA_KEY_FOR_TEST_AGENT_METHOD_REMAINED_QUOTA is a key name, not an error
 * code, even though it sits among them.
 */
package com.tordenix.intellij.cosy.constants;

/**
 * 错误码定义在这个类中，便于统一管理
 */
public class ErrorCodeConstants {
    /**
     * 限流错误码
     */
    public static final String ERROR_CODE_RATE_LIMITING = "110";

    /**
     * 组织版订阅订单已过期
     */
    public static final String ERROR_CODE_ORG_ORDER_EXPIRED = "111";

    /**
     * 身份变化
     */
    public static final String ERROR_CODE_SWITCH_IDENTITY = "601";

    /**
     * 匹配错误码，用于通知前端签署改进计划
     */
    public static final String ERROR_CODE_SIGN_IMPROVEMENT_PLAN = "pop_data_policy_sign";

    /**
     * apply api 端错误码
     */
    public static final String ERROR_WORKSPACE_FILE_APPLY_UNKNOWN = "apply_unknown_error";

    /**
     * apply 超时错误
     */
    public static final String ERROR_WORKSPACE_FILE_APPLY_TIMEOUT = "apply_timeout_error";

    /**
     * apply 不支持错误
     */
    public static final String ERROR_WORKSPACE_FILE_APPLY_UNSUPPORTED = "apply_unsupported_error";

    /**
     * 生成code超时错误
     */
    public static final String ERROR_WORKSPACE_FILE_GENERATE_TIMEOUT = "generating_timeout_error";

    /**
     * 命令不存在
     */
    public static final String ERROR_CODE_COMMAND_NOT_FOUND = "602";

    /**
     * test agent quota 不足
     */
    public static final String ERROR_CODE_TEST_AGENT_METHOD_QUOTA_INSUFFICIENT = "604";

    /**
     * test agent 确认异常
     */
    public static final String ERROR_CODE_TEST_AGENT_CONFIRM_EXCEPTION = "605";

    /**
     * test agent 额度检测中，剩余额度
     */
    public static final String EXTRA_KEY_FOR_TEST_AGENT_METHOD_REMAINED_QUOTA = "testAgentMethodRemainQuota";

    /**
     * ak sk模式下cosy login接口返回的error错误码,网络错误
     */
    public static final String ERROR_CODE_AK_SK_NETWORK = "network_error";

    /**
     * ak sk模式下cosy login接口返回的error错误码，aksk错误
     */
    public static final String ERROR_CODE_AK_SK_ACCESS_KEY_ERROR = "ak_sk_wrong_error";


    /**
     * Grouped beside the ak sk login codes and uses the same word style. It is still matched as a
     * literal string, so the exact text "token_wrong_error" must match what is received.
     */
    public static final String ERROR_CODE_ACCESS_TOKEN_ERROR = "token_wrong_error";

    /**
     * ak sk模式下cosy login接口返回的error错误码，服务端错误
     */
    public static final String ERROR_CODE_AK_SK_SERVER_EXCEPTION = "server_error";

    /**
     * ak sk模式下cosy login接口返回的error错误码，未知错误
     */
    public static final String ERROR_CODE_AK_SK_UNKNOWN_ERROR = "unknown_error";

    /**
     * POP上报崩溃
     */
    public static final String ERROR_CODE_POP_REPORT_CRASH = "pop_report_crash";

    /**
     * 工具调用错误，文件不存在
     */
    public static final String ERROR_CODE_TOOL_CALL_FILE_NOT_EXIST = "30404";
    /**
     * 工具调用错误，文件路径不存在
     */
    public static final String ERROR_CODE_TOOL_CALL_DIRECTORY_NOT_EXIST = "31404";

    /**
     * 工具调用错误，未知错误
     */
    public static final String ERROR_CODE_TOOL_CALL_UNEXPECTED_ERROR = "40400";

    /**
     * 工具调用错误，调用未启用的工具
     */
    public static final String ERROR_CODE_TOOL_CALL_DISABLED = "40403";

    /**
     * 工具调用错误，无工具
     */
    public static final String ERROR_CODE_TOOL_CALL_NOT_FOUND = "40404";

    /**
     * 工具调用错误
     */
    public static final String ERROR_CODE_TOOL_CALL_EXCEPTION = "40500";

    /**
     * 工具调用错误，工具调用会话中断
     */
    public static final String ERROR_CODE_TOOL_CALL_SESSION_INTERRUPTED = "40441";

    /**
     * 工具调用错误，工具执行超时
     */
    public static final String ERROR_CODE_TOOL_CALL_EXECUTION_TIMEOUT = "40504";

    /**
     * 工具调用错误，MCP调用错误 MCP SERVER不存在或未连接
     */
    public static final String ERROR_CODE_TOOL_CALL_MCP_SERVER_NOT_CONNECTED = "50001";

    /**
     * 工具调用错误，MCP Tool不存在
     */
    public static final String ERROR_CODE_TOOL_CALL_MCP_TOOL_NOT_FOUND = "51404";

    /**
     * 工具调用错误，MCP Tool执行异常
     */
    public static final String ERROR_CODE_TOOL_CALL_MCP_TOOL_EXECUTION_ERROR = "51500";

    /**
     * web搜索状态异常
     */
    public static final String ERROR_CODE_TOOL_CALL_WEB_TOOL_STATUS_ERROR = "60001";

    /**
     * 400错误码
     */
    public static final String ERROR_CODE_BYOK_BAD_REQUEST = "400";

    /**
     * 401错误码
     */
    public static final String ERROR_CODE_BYOK_UNAUTHORIZED = "401";

    /**
     * prompt enhance failed
     */
    public static final String ERROR_CODE_PROMPT_ENHANCE_FAILED = "210";
}
