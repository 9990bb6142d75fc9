// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.AcsResponse;

public class InsertGrayInstanceResponse extends AcsResponse {

    private Integer code;
    private String requestId;

    public Integer getCode() {
        return code;
    }

    public String getRequestId() {
        return requestId;
    }
}
