// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class ListEngineNamespacesRequest extends RpcAcsRequest<ListEngineNamespacesResponse> {

    private String instanceId;

    public ListEngineNamespacesRequest() {
        super("mse", "2019-05-31", "ListEngineNamespaces");
    }

    @Override
    public Class<ListEngineNamespacesResponse> getResponseClass() {
        return ListEngineNamespacesResponse.class;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }
}
