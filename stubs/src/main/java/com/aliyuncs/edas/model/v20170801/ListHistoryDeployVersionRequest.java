// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class ListHistoryDeployVersionRequest extends RoaAcsRequest<ListHistoryDeployVersionResponse> {

    private String appId;

    public ListHistoryDeployVersionRequest() {
        super("Edas", "2017-08-01", "ListHistoryDeployVersion");
    }

    @Override
    public Class<ListHistoryDeployVersionResponse> getResponseClass() {
        return ListHistoryDeployVersionResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
