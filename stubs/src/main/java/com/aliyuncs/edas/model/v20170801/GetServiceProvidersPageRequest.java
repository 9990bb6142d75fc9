// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

/**
 * Each setter here only stores its value in a private field that nothing reads, so no value
 * reaches the request. The SDK's setters also add it to the request's parameters.
 */
public class GetServiceProvidersPageRequest extends RoaAcsRequest<GetServiceProvidersPageResponse> {

    private String appId;
    private String group;
    private String namespace;
    private Integer page;
    private String region;
    private String serviceName;
    private String serviceType;
    private String serviceVersion;
    private Integer size;

    public GetServiceProvidersPageRequest() {
        super("Edas", "2017-08-01", "GetServiceProvidersPage");
    }

    @Override
    public Class<GetServiceProvidersPageResponse> getResponseClass() {
        return GetServiceProvidersPageResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
