// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployApplicationRequest extends RoaAcsRequest<DeployApplicationResponse> {

    public DeployApplicationRequest() {
        super("Edas", "2017-08-01", "DeployApplication");
    }

    @Override
    public Class<DeployApplicationResponse> getResponseClass() {
        return DeployApplicationResponse.class;
    }

    private String deployType;
    private String desc;
    private String packageVersion;
    private String warUrl;

    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getWarUrl() {
        return warUrl;
    }

    public void setWarUrl(String warUrl) {
        this.warUrl = warUrl;
    }

}
