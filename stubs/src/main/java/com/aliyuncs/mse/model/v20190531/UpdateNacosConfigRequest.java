// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

/**
 * Setters here only store each value in a field, unlike the SDK, whose setters also add it as a
 * query parameter.
 */
public class UpdateNacosConfigRequest extends RpcAcsRequest<UpdateNacosConfigResponse> {

    private String appName;
    private String betaIps;
    private String content;
    private String dataId;
    private String group;
    private String instanceId;
    private String namespaceId;
    private String tags;
    private String type;

    public UpdateNacosConfigRequest() {
        super("mse", "2019-05-31", "UpdateNacosConfig");
    }

    @Override
    public Class<UpdateNacosConfigResponse> getResponseClass() {
        return UpdateNacosConfigResponse.class;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBetaIps(String betaIps) {
        this.betaIps = betaIps;
    }

    public void setContent(String content) {
        this.content = content;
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

    public void setTags(String tags) {
        this.tags = tags;
    }

    public void setType(String type) {
        this.type = type;
    }
}
