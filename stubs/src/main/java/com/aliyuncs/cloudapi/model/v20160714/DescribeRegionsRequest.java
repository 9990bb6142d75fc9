// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.RpcAcsRequest;

public class DescribeRegionsRequest extends RpcAcsRequest<DescribeRegionsResponse> {

    public DescribeRegionsRequest() {
        super("CloudAPI", "2016-07-14", "DescribeRegions");
    }

    @Override
    public Class<DescribeRegionsResponse> getResponseClass() {
        return DescribeRegionsResponse.class;
    }
}
