// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.cr.model.v20160607;

import com.aliyuncs.RoaAcsRequest;

public class GetAuthorizationTokenRequest extends RoaAcsRequest<GetAuthorizationTokenResponse> {

    public GetAuthorizationTokenRequest() {
        super("cr", "2016-06-07", "GetAuthorizationToken");
    }

    @Override
    public Class<GetAuthorizationTokenResponse> getResponseClass() {
        return GetAuthorizationTokenResponse.class;
    }
}
