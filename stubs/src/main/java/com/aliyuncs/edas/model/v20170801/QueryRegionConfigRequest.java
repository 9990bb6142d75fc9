// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class QueryRegionConfigRequest extends RoaAcsRequest<QueryRegionConfigResponse> {

    public QueryRegionConfigRequest() {
        super("Edas", "2017-08-01", "QueryRegionConfig");
    }

    @Override
    public Class<QueryRegionConfigResponse> getResponseClass() {
        return QueryRegionConfigResponse.class;
    }
}
