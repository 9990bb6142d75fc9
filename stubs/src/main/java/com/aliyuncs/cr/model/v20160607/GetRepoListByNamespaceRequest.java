// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.RoaAcsRequest;

public class GetRepoListByNamespaceRequest extends RoaAcsRequest<GetRepoListByNamespaceResponse> {

    public GetRepoListByNamespaceRequest() {
        super("cr", "2016-06-07", "GetRepoListByNamespace");
    }

    @Override
    public Class<GetRepoListByNamespaceResponse> getResponseClass() {
        return GetRepoListByNamespaceResponse.class;
    }
}
