// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.devops_rdc.model.v20200303;

import com.aliyuncs.RpcAcsRequest;

public class ListUserOrganizationRequest extends RpcAcsRequest<ListUserOrganizationResponse> {

    public ListUserOrganizationRequest() {
        super("devops-rdc", "2020-03-03", "ListUserOrganization");
    }

    @Override
    public Class<ListUserOrganizationResponse> getResponseClass() {
        return ListUserOrganizationResponse.class;
    }
}
