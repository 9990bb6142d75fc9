// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListApplicationEcuRequest extends RoaAcsRequest<ListApplicationEcuResponse> {

    private String appId;

    public ListApplicationEcuRequest() {
        super("Edas", "2017-08-01", "ListApplicationEcu");
    }

    @Override
    public Class<ListApplicationEcuResponse> getResponseClass() {
        return ListApplicationEcuResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
