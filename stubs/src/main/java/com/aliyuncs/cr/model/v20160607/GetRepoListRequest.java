// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.RoaAcsRequest;

public class GetRepoListRequest extends RoaAcsRequest<GetRepoListResponse> {

    public GetRepoListRequest() {
        super("cr", "2016-06-07", "GetRepoList");
    }

    @Override
    public Class<GetRepoListResponse> getResponseClass() {
        return GetRepoListResponse.class;
    }
}
