// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.schedulerx3.model.v20240624;

import com.aliyuncs.RpcAcsRequest;

public class GetClusterRequest extends RpcAcsRequest<GetClusterResponse> {

    private String clusterId;

    public GetClusterRequest() {
        super("schedulerx3", "2024-06-24", "GetCluster");
    }

    @Override
    public Class<GetClusterResponse> getResponseClass() {
        return GetClusterResponse.class;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }
}
