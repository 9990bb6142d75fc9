// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

/**
 * Setters here only store each value in a field; the SDK's setters also add it as a query
 * parameter.
 */
public class GetNacosConfigRequest extends RpcAcsRequest<GetNacosConfigResponse> {

    private String dataId;
    private String group;
    private String instanceId;
    private String namespaceId;

    public GetNacosConfigRequest() {
        super("mse", "2019-05-31", "GetNacosConfig");
    }

    @Override
    public Class<GetNacosConfigResponse> getResponseClass() {
        return GetNacosConfigResponse.class;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
}
