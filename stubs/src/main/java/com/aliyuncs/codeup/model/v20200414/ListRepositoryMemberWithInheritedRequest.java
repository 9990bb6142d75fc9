// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class ListRepositoryMemberWithInheritedRequest extends RoaAcsRequest<ListRepositoryMemberWithInheritedResponse> {

    public ListRepositoryMemberWithInheritedRequest() {
        super("codeup", "2020-04-14", "ListRepositoryMemberWithInherited");
        setUriPattern("/repositories/[ProjectId]/members/inherited");
        setSysMethod(MethodType.GET);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    public void setProjectId(Long projectId) {
        putPathParameter("ProjectId", projectId);
    }

    @Override
    public Class<ListRepositoryMemberWithInheritedResponse> getResponseClass() {
        return ListRepositoryMemberWithInheritedResponse.class;
    }
}
