// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.exceptions;

/** A failure reported by the service side of an API call. */
public class ServerException extends ClientException {

    public ServerException(String errCode, String errMsg) {
        super(errCode, errMsg);
    }

    public ServerException(String errCode, String errMsg, String requestId) {
        super(errCode, errMsg, requestId);
    }
}
