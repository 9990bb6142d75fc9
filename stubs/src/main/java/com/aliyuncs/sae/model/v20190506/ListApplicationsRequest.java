// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class ListApplicationsRequest extends RoaAcsRequest<ListApplicationsResponse> {

    public ListApplicationsRequest() {
        super("sae", "2019-05-06", "ListApplications");
    }

    @Override
    public Class<ListApplicationsResponse> getResponseClass() {
        return ListApplicationsResponse.class;
    }
}
