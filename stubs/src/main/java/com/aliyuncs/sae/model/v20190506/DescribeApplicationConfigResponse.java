// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.AcsResponse;

public class DescribeApplicationConfigResponse extends AcsResponse {

    private String code;

    public String getCode() {
        return code;
    }
}
