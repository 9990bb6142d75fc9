// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeleteGrayInstanceRequest extends RoaAcsRequest<DeleteGrayInstanceResponse> {

    private String appId;
    private String eccId;
    private String groupId;

    public DeleteGrayInstanceRequest() {
        super("Edas", "2017-08-01", "DeleteGrayInstance");
    }

    @Override
    public Class<DeleteGrayInstanceResponse> getResponseClass() {
        return DeleteGrayInstanceResponse.class;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setEccId(String eccId) {
        this.eccId = eccId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
