// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListUserDefineRegionRequest extends RoaAcsRequest<ListUserDefineRegionResponse> {

    private Boolean debugEnable;

    public ListUserDefineRegionRequest() {
        super("Edas", "2017-08-01", "ListUserDefineRegion");
    }

    @Override
    public Class<ListUserDefineRegionResponse> getResponseClass() {
        return ListUserDefineRegionResponse.class;
    }

    public void setDebugEnable(Boolean debugEnable) {
        this.debugEnable = debugEnable;
    }
}
