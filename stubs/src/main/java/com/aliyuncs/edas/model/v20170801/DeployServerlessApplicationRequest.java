// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployServerlessApplicationRequest extends RoaAcsRequest<DeployServerlessApplicationResponse> {

    private String imageUrl;
    private String packageUrl;
    private String packageVersion;

    public DeployServerlessApplicationRequest() {
        super("Edas", "2017-08-01", "DeployServerlessApplication");
    }

    @Override
    public Class<DeployServerlessApplicationResponse> getResponseClass() {
        return DeployServerlessApplicationResponse.class;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
}
