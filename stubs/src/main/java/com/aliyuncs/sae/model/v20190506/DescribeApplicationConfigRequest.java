// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DescribeApplicationConfigRequest extends RoaAcsRequest<DescribeApplicationConfigResponse> {

    private String appId;

    public DescribeApplicationConfigRequest() {
        super("sae", "2019-05-06", "DescribeApplicationConfig");
    }

    @Override
    public Class<DescribeApplicationConfigResponse> getResponseClass() {
        return DescribeApplicationConfigResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
