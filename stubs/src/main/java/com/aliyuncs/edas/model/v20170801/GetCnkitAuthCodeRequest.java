// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetCnkitAuthCodeRequest extends RoaAcsRequest<GetCnkitAuthCodeResponse> {

    public GetCnkitAuthCodeRequest() {
        super("Edas", "2017-08-01", "GetCnkitAuthCode");
    }

    @Override
    public Class<GetCnkitAuthCodeResponse> getResponseClass() {
        return GetCnkitAuthCodeResponse.class;
    }
}
