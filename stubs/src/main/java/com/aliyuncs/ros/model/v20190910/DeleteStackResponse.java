// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.ros.model.v20190910;

import com.aliyuncs.AcsResponse;

public class DeleteStackResponse extends AcsResponse {

    private String requestId;

    public String getRequestId() {
        return requestId;
    }
}
