// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.RoaAcsRequest;

public class GetRepoTagsRequest extends RoaAcsRequest<GetRepoTagsResponse> {

    private Integer page;
    private Integer pageSize;
    private String repoName;
    private String repoNamespace;

    public GetRepoTagsRequest() {
        super("cr", "2016-06-07", "GetRepoTags");
    }

    @Override
    public Class<GetRepoTagsResponse> getResponseClass() {
        return GetRepoTagsResponse.class;
    }

    /**
     * These setters only store values, while the SDK's setters also add them to the request.
     */
    public void setPage(Integer page) {
        this.page = page;
    }

    public void setPageSize(Integer pageSize) {
        this.pageSize = pageSize;
    }

    public void setRepoName(String repoName) {
        this.repoName = repoName;
    }

    public void setRepoNamespace(String repoNamespace) {
        this.repoNamespace = repoNamespace;
    }
}
