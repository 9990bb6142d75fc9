// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployServerlessApplicationRequest extends RoaAcsRequest<DeployServerlessApplicationResponse> {

    public DeployServerlessApplicationRequest() {
        super("Edas", "2017-08-01", "DeployServerlessApplication");
    }

    @Override
    public Class<DeployServerlessApplicationResponse> getResponseClass() {
        return DeployServerlessApplicationResponse.class;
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
