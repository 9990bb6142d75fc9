// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

/**
 * Each setter here only stores its value in a private field that nothing reads, so no value
 * reaches the request. The SDK's setters add the value to the request's parameters.
 */
public class GetServiceListPageRequest extends RoaAcsRequest<GetServiceListPageResponse> {

    private String namespace;
    private Integer page;
    private String region;
    private String searchType;
    private String searchValue;
    private String serviceType;
    private Integer size;

    public GetServiceListPageRequest() {
        super("Edas", "2017-08-01", "GetServiceListPage");
    }

    @Override
    public Class<GetServiceListPageResponse> getResponseClass() {
        return GetServiceListPageResponse.class;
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

    public void setSearchType(String searchType) {
        this.searchType = searchType;
    }

    public void setSearchValue(String searchValue) {
        this.searchValue = searchValue;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setSize(Integer size) {
        this.size = size;
    }
}
