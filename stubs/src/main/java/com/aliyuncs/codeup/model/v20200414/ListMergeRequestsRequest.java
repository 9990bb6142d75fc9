// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class ListMergeRequestsRequest extends RoaAcsRequest<ListMergeRequestsResponse> {

    public ListMergeRequestsRequest() {
        super("codeup", "2020-04-14", "ListMergeRequests");
        setUriPattern("/merge_requests/advanced_search");
        setSysMethod(MethodType.GET);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    public void setProjectIdList(String projectIdList) {
        putQueryParameter("ProjectIdList", projectIdList);
    }

    public void setSearch(String search) {
        putQueryParameter("Search", search);
    }

    public void setAuthorIdList(String authorIdList) {
        putQueryParameter("AuthorIdList", authorIdList);
    }

    public void setAssigneeIdList(String assigneeIdList) {
        putQueryParameter("AssigneeIdList", assigneeIdList);
    }

    public void setState(String state) {
        putQueryParameter("State", state);
    }

    public void setOrder(String order) {
        putQueryParameter("Order", order);
    }

    public void setPage(Long page) {
        putQueryParameter("Page", page);
    }

    public void setPageSize(Long pageSize) {
        putQueryParameter("PageSize", pageSize);
    }

    @Override
    public Class<ListMergeRequestsResponse> getResponseClass() {
        return ListMergeRequestsResponse.class;
    }
}
