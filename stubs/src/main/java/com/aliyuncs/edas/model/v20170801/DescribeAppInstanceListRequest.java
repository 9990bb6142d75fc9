// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DescribeAppInstanceListRequest extends RoaAcsRequest<DescribeAppInstanceListResponse> {

    private String appId;

    public DescribeAppInstanceListRequest() {
        super("Edas", "2017-08-01", "DescribeAppInstanceList");
    }

    @Override
    public Class<DescribeAppInstanceListResponse> getResponseClass() {
        return DescribeAppInstanceListResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
