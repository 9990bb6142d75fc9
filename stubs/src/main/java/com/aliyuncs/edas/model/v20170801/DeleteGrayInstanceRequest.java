// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeleteGrayInstanceRequest extends RoaAcsRequest<DeleteGrayInstanceResponse> {

    public DeleteGrayInstanceRequest() {
        super("Edas", "2017-08-01", "DeleteGrayInstance");
    }

    @Override
    public Class<DeleteGrayInstanceResponse> getResponseClass() {
        return DeleteGrayInstanceResponse.class;
    }

    private String appId;
    private String eccId;
    private String groupId;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getEccId() {
        return eccId;
    }

    public void setEccId(String eccId) {
        this.eccId = eccId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

}
