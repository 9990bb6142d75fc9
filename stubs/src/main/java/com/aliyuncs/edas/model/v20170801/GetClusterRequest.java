// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetClusterRequest extends RoaAcsRequest<GetClusterResponse> {

    private String clusterId;

    public GetClusterRequest() {
        super("Edas", "2017-08-01", "GetCluster");
    }

    @Override
    public Class<GetClusterResponse> getResponseClass() {
        return GetClusterResponse.class;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }
}
