// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetApplicationRequest extends RoaAcsRequest<GetApplicationResponse> {

    private String appId;

    public GetApplicationRequest() {
        super("Edas", "2017-08-01", "GetApplication");
    }

    @Override
    public Class<GetApplicationResponse> getResponseClass() {
        return GetApplicationResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
