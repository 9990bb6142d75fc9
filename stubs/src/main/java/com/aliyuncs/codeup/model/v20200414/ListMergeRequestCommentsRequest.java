// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class ListMergeRequestCommentsRequest extends RoaAcsRequest<ListMergeRequestCommentsResponse> {

    public ListMergeRequestCommentsRequest() {
        super("codeup", "2020-04-14", "ListMergeRequestComments");
        setUriPattern("/repositories/[ProjectId]/merge_requests/[MergeRequestId]/comments");
        setSysMethod(MethodType.GET);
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

    public void setFromCommit(String fromCommit) {
        putQueryParameter("FromCommit", fromCommit);
    }

    public void setToCommit(String toCommit) {
        putQueryParameter("ToCommit", toCommit);
    }

    @Override
    public Class<ListMergeRequestCommentsResponse> getResponseClass() {
        return ListMergeRequestCommentsResponse.class;
    }
}
