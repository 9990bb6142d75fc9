// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListAliyunRegionRequest extends RoaAcsRequest<ListAliyunRegionResponse> {

    public ListAliyunRegionRequest() {
        super("Edas", "2017-08-01", "ListAliyunRegion");
    }

    @Override
    public Class<ListAliyunRegionResponse> getResponseClass() {
        return ListAliyunRegionResponse.class;
    }
}
