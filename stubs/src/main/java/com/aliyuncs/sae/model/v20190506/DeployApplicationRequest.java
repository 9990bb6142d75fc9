// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DeployApplicationRequest extends RoaAcsRequest<DeployApplicationResponse> {

    public DeployApplicationRequest() {
        super("sae", "2019-05-06", "DeployApplication");
    }

    @Override
    public Class<DeployApplicationResponse> getResponseClass() {
        return DeployApplicationResponse.class;
    }

    private String imageUrl;
    private String packageUrl;
    private String packageVersion;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getPackageUrl() {
        return packageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

}
