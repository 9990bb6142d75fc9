/*
 * Carries the outcome of an etrans run as a string status code plus a list of message strings, and
 * turns it into user-facing debug tips. The static factories each build a result with one status
 * from the codes below, and two of them add a single message holding the address or raw content.
 * transform() looks the status up in ERROR_CODE_MAP to pick the Chinese description and copies the
 * messages into the tips. A status not in the table keeps a generic "error code" label instead.
 */
package com.tordenix.intellij.model.edas;

import java.util.ArrayList;
import java.util.List;

public class EdasEtransExecResultModel {

    /**
     * Holds one of the code strings below; it stays null after the no-arg constructor until
     * setStatus is called.
     */
    private String status;

    /**
     * Starts as an empty mutable list so the factories can add to it through getMessages();
     * setMessages may replace it with null, which transform() allows for.
     */
    private List<String> messages = new ArrayList<>();

    public EdasEtransExecResultModel() {
    }

    /**
     * Codes are matched as exact strings, so "0" and "00" count as different statuses.
     */
    public static final String SUCCESS = "0";
    public static final String UNKNOWN_ERROR = "1";
    public static final String ETRANS_START_FAILED = "2";
    public static final String ETRANS_EXEC_TIMEOUT = "3";
    public static final String ETRANS_EXEC_UNKNOWN_ERROR = "4";
    public static final String ETRANS_EXEC_RESULT_INVALID = "5";
    public static final String CONNECT_ADDRESS_UNKNOWN_HOST = "6";

    public static final String PROXY_FORMAT_INVALID = "1001";
    public static final String CONNECT_ADDRESS_FORMAT_INVALID = "1002";
    public static final String PROXY_CONNECT_TIMEOUT = "1003";
    public static final String PROXY_CREDENTIAL_INVALID = "1004";
    public static final String PROXY_CONNECT_UNKNOWN_ERROR = "1005";
    public static final String ADDRESS_CONNECT_TIMEOUT = "1006";
    public static final String EXEC_REMOTE_CMD_FAILED = "1007";
    public static final String ETRANS_INTERNAL_ERROR = "1008";
    public static final String PORT_FORWARD_FAILED = "1009";
    public static final String LAST_JUMP_NOT_SSH = "1010";
    public static final String SOCKS_PROXY_SERVER_ERROR = "1011";
    public static final String PROXY_SERVER_ERROR = "1012";

    /**
     * Each row is {code, English text, Chinese text}; transform() reads only columns 0 and 2, and
     * any columns past the third would be added as extra tips, though no row here has them.
     */
    public static final String[][] ERROR_CODE_MAP = {
            {SUCCESS, "success", "诊断通过，未发现异常。"},
            {UNKNOWN_ERROR, "unknown error", "诊断发生未知错误。"},
            {ETRANS_START_FAILED, "failed to start etrans", "启动etrans失败，请确认etrans可正常执行。"},
            {ETRANS_EXEC_TIMEOUT, "etrans exec timeout", "Etrans执行超时，请稍后重试。"},
            {ETRANS_EXEC_UNKNOWN_ERROR, "etrans exec unknown error", "Etrans执行发生未知错误。"},
            {ETRANS_EXEC_RESULT_INVALID, "etrans exec result invalid", "Etrans执行结果处理异常。"},
            {CONNECT_ADDRESS_UNKNOWN_HOST, "connect address unknown host", "服务地址域名解析失败。"},
            {PROXY_FORMAT_INVALID, "proxy format invalid", "代理格式不合法。"},
            {CONNECT_ADDRESS_FORMAT_INVALID, "connect address format invalid", "服务连接地址格式不合法。"},
            {PROXY_CONNECT_TIMEOUT, "proxy connect timeout", "代理连接超时。"},
            {PROXY_CREDENTIAL_INVALID, "proxy credential invalid", "代理访问失败，请检查访问账号及秘钥是否正确。"},
            {PROXY_CONNECT_UNKNOWN_ERROR, "proxy connect unknown exception", "代理连接未知错误。"},
            {ADDRESS_CONNECT_TIMEOUT, "address connect timeout", "访问服务地址失败，请确认地址是否正确，终端代理机跟服务地址处于相同VPC内且安全组允许访问。"},
            {EXEC_REMOTE_CMD_FAILED, "execute remote command failed", "终端代理执行命令失败。"},
            {ETRANS_INTERNAL_ERROR, "etrans internal unknown error", "通道服务内部错误。"},
            {PORT_FORWARD_FAILED, "port forward failed", "端口转发失败，终端代理账号未配置端口转发权限。"},
            {LAST_JUMP_NOT_SSH, "last jump not ssh", "终端代理非SSH代理。"},
            {SOCKS_PROXY_SERVER_ERROR, "socks proxy server error", "socks代理异常，请检查socks服务及其账号是否正常。"},
            {PROXY_SERVER_ERROR, "proxy server error", "代理异常，请检查代理服务及其账号是否正常。"}
    };

    public static EdasEtransExecResultModel generateSuccess() {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(SUCCESS);
        return result;
    }

    /**
     * The address is kept as the only message, so it shows up as the single tip after transform().
     */
    public static EdasEtransExecResultModel generateConnectAddressUnknownHost(String connectAddress) {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(CONNECT_ADDRESS_UNKNOWN_HOST);
        result.getMessages().add(connectAddress);
        return result;
    }

    /**
     * The raw content that could not be handled is stored as the only message.
     */
    public static EdasEtransExecResultModel generateEtransExecResultInvalid(String content) {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(ETRANS_EXEC_RESULT_INVALID);
        result.getMessages().add(content);
        return result;
    }

    /**
     * This factory and the three below set only a status and add no messages, so their tips after
     * transform() are empty.
     */
    public static EdasEtransExecResultModel generateEtransUnknownError() {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(ETRANS_EXEC_UNKNOWN_ERROR);
        return result;
    }

    public static EdasEtransExecResultModel generateUnknownError() {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(UNKNOWN_ERROR);
        return result;
    }

    public static EdasEtransExecResultModel generateEtransStartError() {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(ETRANS_START_FAILED);
        return result;
    }

    public static EdasEtransExecResultModel generateEtransExecTimeoutError() {
        EdasEtransExecResultModel result = new EdasEtransExecResultModel();
        result.setStatus(ETRANS_EXEC_TIMEOUT);
        return result;
    }

    /**
     * Builds a new tips model whose result is the table's Chinese text for the status, with the
     * messages as tips. For example, generateConnectAddressUnknownHost("host1") gives the code 6
     * text as the result and ["host1"] as the tips.
     */
    public EdasServiceConnectDebugTipsModel transform() {
        EdasServiceConnectDebugTipsModel debugTipsModel = new EdasServiceConnectDebugTipsModel();
        // Fallback label used when no table row matches; status "9999" gives "错误码：9999", and a
        // null status gives "错误码：null".
        debugTipsModel.setResult("错误码：" + status);
        // A fresh list, so adding tips never changes this object's messages list.
        debugTipsModel.setTips(new ArrayList<>());
        // messages can be null only through setMessages(null).
        if (messages != null) {
            for (String message : messages) {
                debugTipsModel.getTips().add(message);
            }
        }

        // The loop does not stop at the first match; the codes are unique, so at most one row
        // applies, but with duplicates the last row's text would win.
        for (String[] errorCodeInfo : ERROR_CODE_MAP) {
            if (errorCodeInfo[0].equals(this.status)) {
                debugTipsModel.setResult(errorCodeInfo[2]);
                if (errorCodeInfo.length > 3) {
                    for (int i = 3; i < errorCodeInfo.length; i++) {
                        debugTipsModel.getTips().add(errorCodeInfo[i]);
                    }
                }
            }
        }

        return debugTipsModel;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }
}
