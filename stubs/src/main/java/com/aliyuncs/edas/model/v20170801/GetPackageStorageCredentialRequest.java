// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetPackageStorageCredentialRequest extends RoaAcsRequest<GetPackageStorageCredentialResponse> {

    public GetPackageStorageCredentialRequest() {
        super("Edas", "2017-08-01", "GetPackageStorageCredential");
    }

    @Override
    public Class<GetPackageStorageCredentialResponse> getResponseClass() {
        return GetPackageStorageCredentialResponse.class;
    }
}
