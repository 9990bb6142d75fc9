// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetServerlessAppConfigDetailRequest extends RoaAcsRequest<GetServerlessAppConfigDetailResponse> {

    private String appId;

    public GetServerlessAppConfigDetailRequest() {
        super("Edas", "2017-08-01", "GetServerlessAppConfigDetail");
    }

    @Override
    public Class<GetServerlessAppConfigDetailResponse> getResponseClass() {
        return GetServerlessAppConfigDetailResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
