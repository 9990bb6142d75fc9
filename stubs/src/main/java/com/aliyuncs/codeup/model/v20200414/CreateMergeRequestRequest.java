// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class CreateMergeRequestRequest extends RoaAcsRequest<CreateMergeRequestResponse> {

    public CreateMergeRequestRequest() {
        super("codeup", "2020-04-14", "CreateMergeRequest");
        setUriPattern("/repositories/[ProjectId]/merge_requests");
        setSysMethod(MethodType.POST);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    public void setProjectId(Long projectId) {
        putPathParameter("ProjectId", projectId);
    }

    @Override
    public Class<CreateMergeRequestResponse> getResponseClass() {
        return CreateMergeRequestResponse.class;
    }
}
