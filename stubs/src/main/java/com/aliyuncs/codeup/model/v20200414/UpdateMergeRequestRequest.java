// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class UpdateMergeRequestRequest extends RoaAcsRequest<UpdateMergeRequestResponse> {

    public UpdateMergeRequestRequest() {
        super("codeup", "2020-04-14", "UpdateMergeRequest");
        setUriPattern("/repositories/[ProjectId]/merge_requests/[MergeRequestId]");
        setSysMethod(MethodType.PUT);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    public void setProjectId(Long projectId) {
        putPathParameter("ProjectId", projectId);
    }

    public void setMergeRequestId(Long mergeRequestId) {
        putPathParameter("MergeRequestId", mergeRequestId);
    }

    @Override
    public Class<UpdateMergeRequestResponse> getResponseClass() {
        return UpdateMergeRequestResponse.class;
    }
}
