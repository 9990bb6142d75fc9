// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

/**
 * Each setter here only stores its value in a private field that nothing reads, so no value
 * reaches the request. The SDK's setters also add it to the request's parameters.
 */
public class GetServiceMethodPageRequest extends RoaAcsRequest<GetServiceMethodPageResponse> {

    private String appId;
    private String group;
    private String namespace;
    private Integer pageNumber;
    private Integer pageSize;
    private String region;
    private String serviceName;
    private String serviceType;
    private String serviceVersion;

    public GetServiceMethodPageRequest() {
        super("Edas", "2017-08-01", "GetServiceMethodPage");
    }

    @Override
    public Class<GetServiceMethodPageResponse> getResponseClass() {
        return GetServiceMethodPageResponse.class;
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

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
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
}
