// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

public class GetNacosConfigRequest extends RpcAcsRequest<GetNacosConfigResponse> {

    public GetNacosConfigRequest() {
        super("mse", "2019-05-31", "GetNacosConfig");
    }

    @Override
    public Class<GetNacosConfigResponse> getResponseClass() {
        return GetNacosConfigResponse.class;
    }

    private String dataId;
    private String group;
    private String instanceId;
    private String namespaceId;

    public String getDataId() {
        return dataId;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }

}
