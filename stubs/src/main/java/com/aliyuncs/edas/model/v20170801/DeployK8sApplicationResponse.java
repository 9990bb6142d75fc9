// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class DeployK8sApplicationResponse extends AcsResponse {

    private String changeOrderId;
    private Integer code;
    private String message;
    private String requestId;

    public String getChangeOrderId() {
        return changeOrderId;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRequestId() {
        return requestId;
    }
}
