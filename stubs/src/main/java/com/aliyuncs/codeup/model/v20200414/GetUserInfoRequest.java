// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; a replacement server answers it (see README).
package com.aliyuncs.codeup.model.v20200414;

import com.aliyuncs.RoaAcsRequest;
import com.aliyuncs.http.MethodType;

public class GetUserInfoRequest extends RoaAcsRequest<GetUserInfoResponse> {

    public GetUserInfoRequest() {
        super("codeup", "2020-04-14", "GetUserInfo");
        setUriPattern("/users/current");
        setSysMethod(MethodType.GET);
    }

    public void setOrganizationId(String organizationId) {
        putQueryParameter("OrganizationId", organizationId);
    }

    @Override
    public Class<GetUserInfoResponse> getResponseClass() {
        return GetUserInfoResponse.class;
    }
}
