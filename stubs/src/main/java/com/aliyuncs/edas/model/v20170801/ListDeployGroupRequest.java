// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListDeployGroupRequest extends RoaAcsRequest<ListDeployGroupResponse> {

    private String appId;

    public ListDeployGroupRequest() {
        super("Edas", "2017-08-01", "ListDeployGroup");
    }

    @Override
    public Class<ListDeployGroupResponse> getResponseClass() {
        return ListDeployGroupResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
