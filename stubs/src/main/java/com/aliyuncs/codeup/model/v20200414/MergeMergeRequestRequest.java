// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class MergeMergeRequestRequest extends RoaAcsRequest<MergeMergeRequestResponse> {

    public MergeMergeRequestRequest() {
        super("codeup", "2020-04-14", "MergeMergeRequest");
        setUriPattern("/repositories/[ProjectId]/merge_requests/[MergeRequestId]/merge");
        setSysMethod(MethodType.POST);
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
    public Class<MergeMergeRequestResponse> getResponseClass() {
        return MergeMergeRequestResponse.class;
    }
}
