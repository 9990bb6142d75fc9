// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.RoaAcsRequest;

public class GetNamespaceListRequest extends RoaAcsRequest<GetNamespaceListResponse> {

    public GetNamespaceListRequest() {
        super("cr", "2016-06-07", "GetNamespaceList");
    }

    @Override
    public Class<GetNamespaceListResponse> getResponseClass() {
        return GetNamespaceListResponse.class;
    }
}
