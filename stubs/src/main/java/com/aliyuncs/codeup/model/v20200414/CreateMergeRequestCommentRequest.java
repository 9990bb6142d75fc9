// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class CreateMergeRequestCommentRequest extends RoaAcsRequest<CreateMergeRequestCommentResponse> {

    public CreateMergeRequestCommentRequest() {
        super("codeup", "2020-04-14", "CreateMergeRequestComment");
        setUriPattern("/repositories/[ProjectId]/merge_requests/[MergeRequestId]/comments");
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
    public Class<CreateMergeRequestCommentResponse> getResponseClass() {
        return CreateMergeRequestCommentResponse.class;
    }
}
