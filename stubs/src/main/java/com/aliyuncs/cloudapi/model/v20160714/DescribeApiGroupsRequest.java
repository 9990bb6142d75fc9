// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cloudapi.model.v20160714;

import com.aliyuncs.RpcAcsRequest;

public class DescribeApiGroupsRequest extends RpcAcsRequest<DescribeApiGroupsResponse> {

    public DescribeApiGroupsRequest() {
        super("CloudAPI", "2016-07-14", "DescribeApiGroups");
    }

    @Override
    public Class<DescribeApiGroupsResponse> getResponseClass() {
        return DescribeApiGroupsResponse.class;
    }
}
