// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class ListInstancesRequest extends RpcAcsRequest<ListInstancesResponse> {

    private String region;
    private String userId;

    public ListInstancesRequest() {
        super("mse", "2019-05-31", "ListInstances");
    }

    @Override
    public Class<ListInstancesResponse> getResponseClass() {
        return ListInstancesResponse.class;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
