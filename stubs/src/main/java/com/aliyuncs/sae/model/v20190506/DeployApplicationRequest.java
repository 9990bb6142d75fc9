// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

public class DeployApplicationRequest extends RoaAcsRequest<DeployApplicationResponse> {

    private String imageUrl;
    private String packageUrl;
    private String packageVersion;

    public DeployApplicationRequest() {
        super("sae", "2019-05-06", "DeployApplication");
    }

    @Override
    public Class<DeployApplicationResponse> getResponseClass() {
        return DeployApplicationResponse.class;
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
