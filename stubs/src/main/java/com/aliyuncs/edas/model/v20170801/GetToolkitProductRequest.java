// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetToolkitProductRequest extends RoaAcsRequest<GetToolkitProductResponse> {

    public GetToolkitProductRequest() {
        super("Edas", "2017-08-01", "GetToolkitProduct");
    }

    @Override
    public Class<GetToolkitProductResponse> getResponseClass() {
        return GetToolkitProductResponse.class;
    }
}
