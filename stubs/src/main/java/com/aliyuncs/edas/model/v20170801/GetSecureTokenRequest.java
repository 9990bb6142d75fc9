// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetSecureTokenRequest extends RoaAcsRequest<GetSecureTokenResponse> {

    private String namespaceId;

    public GetSecureTokenRequest() {
        super("Edas", "2017-08-01", "GetSecureToken");
    }

    @Override
    public Class<GetSecureTokenResponse> getResponseClass() {
        return GetSecureTokenResponse.class;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
}
