// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListApplicationRequest extends RoaAcsRequest<ListApplicationResponse> {

    private String logicalRegionId;
    private String regionId;

    public ListApplicationRequest() {
        super("Edas", "2017-08-01", "ListApplication");
    }

    @Override
    public Class<ListApplicationResponse> getResponseClass() {
        return ListApplicationResponse.class;
    }

    public void setLogicalRegionId(String logicalRegionId) {
        this.logicalRegionId = logicalRegionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }
}
