// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class QueryClusterDetailRequest extends RpcAcsRequest<QueryClusterDetailResponse> {

    private String instanceId;

    public QueryClusterDetailRequest() {
        super("mse", "2019-05-31", "QueryClusterDetail");
    }

    @Override
    public Class<QueryClusterDetailResponse> getResponseClass() {
        return QueryClusterDetailResponse.class;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
