// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.mse.model.v20190531;

import com.aliyuncs.RpcAcsRequest;

/**
 * Setters here only store each value in a field, unlike the SDK, whose setters also add it as a
 * query parameter.
 */
public class ListNacosConfigsRequest extends RpcAcsRequest<ListNacosConfigsResponse> {

    private String appName;
    private String dataId;
    private String group;
    private String instanceId;
    private String namespaceId;
    private Integer pageNum;
    private Integer pageSize;
    private String tags;

    public ListNacosConfigsRequest() {
        super("mse", "2019-05-31", "ListNacosConfigs");
    }

    @Override
    public Class<ListNacosConfigsResponse> getResponseClass() {
        return ListNacosConfigsResponse.class;
    }

    public void setAppName(String appName) {
        this.appName = appName;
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

    public void setPageNum(Integer pageNum) {
        this.pageNum = pageNum;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }
}
