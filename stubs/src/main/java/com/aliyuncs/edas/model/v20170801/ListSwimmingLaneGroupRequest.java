// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListSwimmingLaneGroupRequest extends RoaAcsRequest<ListSwimmingLaneGroupResponse> {

    private String logicalRegionId;

    public ListSwimmingLaneGroupRequest() {
        super("Edas", "2017-08-01", "ListSwimmingLaneGroup");
    }

    @Override
    public Class<ListSwimmingLaneGroupResponse> getResponseClass() {
        return ListSwimmingLaneGroupResponse.class;
    }

    public void setLogicalRegionId(String logicalRegionId) {
        this.logicalRegionId = logicalRegionId;
    }
}
