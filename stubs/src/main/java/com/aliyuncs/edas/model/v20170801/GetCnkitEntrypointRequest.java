// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetCnkitEntrypointRequest extends RoaAcsRequest<GetCnkitEntrypointResponse> {

    private String clusterId;
    private Integer type;

    public GetCnkitEntrypointRequest() {
        super("Edas", "2017-08-01", "GetCnkitEntrypoint");
    }

    @Override
    public Class<GetCnkitEntrypointResponse> getResponseClass() {
        return GetCnkitEntrypointResponse.class;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
