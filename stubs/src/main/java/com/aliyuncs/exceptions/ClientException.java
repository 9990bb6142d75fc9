// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.exceptions;

/** A failure of an API call, with an error code and message where one is known. */
public class ClientException extends Exception {

    private String errCode;
    private String errMsg;
    private String requestId;

    public ClientException(String message) {
        super(message);
        this.errMsg = message;
    }

    public ClientException(String errCode, String errMsg) {
        super(errCode + " : " + errMsg);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ClientException(String errCode, String errMsg, String requestId) {
        this(errCode, errMsg);
        this.requestId = requestId;
    }

    public ClientException(String errCode, String errMsg, Throwable cause) {
        super(errCode + " : " + errMsg, cause);
        this.errCode = errCode;
        this.errMsg = errMsg;
    }

    public ClientException(Throwable cause) {
        super(cause);
    }

    public String getErrCode() {
        return errCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public String getRequestId() {
        return requestId;
    }
}
