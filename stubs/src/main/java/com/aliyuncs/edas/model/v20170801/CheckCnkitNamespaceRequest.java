// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class CheckCnkitNamespaceRequest extends RoaAcsRequest<CheckCnkitNamespaceResponse> {

    private String namespaceId;

    public CheckCnkitNamespaceRequest() {
        super("Edas", "2017-08-01", "CheckCnkitNamespace");
    }

    @Override
    public Class<CheckCnkitNamespaceResponse> getResponseClass() {
        return CheckCnkitNamespaceResponse.class;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
}
