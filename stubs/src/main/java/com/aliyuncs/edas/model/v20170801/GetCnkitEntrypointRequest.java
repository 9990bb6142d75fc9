// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetCnkitEntrypointRequest extends RoaAcsRequest<GetCnkitEntrypointResponse> {

    public GetCnkitEntrypointRequest() {
        super("Edas", "2017-08-01", "GetCnkitEntrypoint");
    }

    @Override
    public Class<GetCnkitEntrypointResponse> getResponseClass() {
        return GetCnkitEntrypointResponse.class;
    }

    private String clusterId;
    private Integer type;

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

}
