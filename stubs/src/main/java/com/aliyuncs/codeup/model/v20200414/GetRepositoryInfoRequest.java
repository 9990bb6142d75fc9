// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class GetRepositoryInfoRequest extends RoaAcsRequest<GetRepositoryInfoResponse> {

    public GetRepositoryInfoRequest() {
        super("codeup", "2020-04-14", "GetRepositoryInfo");
        setUriPattern("/repositories/info");
        setSysMethod(MethodType.GET);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    public void setIdentity(String identity) {
        putQueryParameter("Identity", identity);
    }

    @Override
    public Class<GetRepositoryInfoResponse> getResponseClass() {
        return GetRepositoryInfoResponse.class;
    }
}
