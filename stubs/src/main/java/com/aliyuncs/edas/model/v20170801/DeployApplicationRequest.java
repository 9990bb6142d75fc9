// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployApplicationRequest extends RoaAcsRequest<DeployApplicationResponse> {

    private String deployType;
    private String desc;
    private String packageVersion;
    private String warUrl;
    private String appId;
    private String groupId;
    private Integer batch;
    private Integer batchWaitTime;

    public DeployApplicationRequest() {
        super("Edas", "2017-08-01", "DeployApplication");
    }

    @Override
    public Class<DeployApplicationResponse> getResponseClass() {
        return DeployApplicationResponse.class;
    }

    /**
     * Setters here only keep the value in a private field, while the SDK's setters also add it as
     * a request parameter.
     */
    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public void setWarUrl(String warUrl) {
        this.warUrl = warUrl;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setBatch(Integer batch) {
        this.batch = batch;
    }

    public void setBatchWaitTime(Integer batchWaitTime) {
        this.batchWaitTime = batchWaitTime;
    }
}
