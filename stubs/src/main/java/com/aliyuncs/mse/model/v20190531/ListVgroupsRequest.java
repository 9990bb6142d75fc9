// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class ListVgroupsRequest extends RpcAcsRequest<ListVgroupsResponse> {

    private String region;
    private String userId;

    public ListVgroupsRequest() {
        super("mse", "2019-05-31", "ListVgroups");
    }

    @Override
    public Class<ListVgroupsResponse> getResponseClass() {
        return ListVgroupsResponse.class;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
