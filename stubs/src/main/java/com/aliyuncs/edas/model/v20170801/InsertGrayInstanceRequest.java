// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class InsertGrayInstanceRequest extends RoaAcsRequest<InsertGrayInstanceResponse> {

    private String appId;
    private String eccId;
    private String groupId;

    public InsertGrayInstanceRequest() {
        super("Edas", "2017-08-01", "InsertGrayInstance");
    }

    @Override
    public Class<InsertGrayInstanceResponse> getResponseClass() {
        return InsertGrayInstanceResponse.class;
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
