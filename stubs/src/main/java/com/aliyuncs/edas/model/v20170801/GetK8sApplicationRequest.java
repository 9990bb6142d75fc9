// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class GetK8sApplicationRequest extends RoaAcsRequest<GetK8sApplicationResponse> {

    private String appId;
    private String from;

    public GetK8sApplicationRequest() {
        super("Edas", "2017-08-01", "GetK8sApplication");
    }

    @Override
    public Class<GetK8sApplicationResponse> getResponseClass() {
        return GetK8sApplicationResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setFrom(String from) {
        this.from = from;
    }
}
