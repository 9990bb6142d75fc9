// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployK8sApplicationRequest extends RoaAcsRequest<DeployK8sApplicationResponse> {

    private String command;
    private String image;
    private String packageUrl;
    private String packageVersion;

    public DeployK8sApplicationRequest() {
        super("Edas", "2017-08-01", "DeployK8sApplication");
    }

    @Override
    public Class<DeployK8sApplicationResponse> getResponseClass() {
        return DeployK8sApplicationResponse.class;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }
}
