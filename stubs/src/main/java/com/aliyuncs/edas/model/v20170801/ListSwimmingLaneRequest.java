// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListSwimmingLaneRequest extends RoaAcsRequest<ListSwimmingLaneResponse> {

    private Long groupId;

    public ListSwimmingLaneRequest() {
        super("Edas", "2017-08-01", "ListSwimmingLane");
    }

    @Override
    public Class<ListSwimmingLaneResponse> getResponseClass() {
        return ListSwimmingLaneResponse.class;
    }

    public void setGroupId(Long groupId) {
        this.groupId = groupId;
    }
}
