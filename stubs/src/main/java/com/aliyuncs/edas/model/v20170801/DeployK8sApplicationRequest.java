// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployK8sApplicationRequest extends RoaAcsRequest<DeployK8sApplicationResponse> {

    private String command;
    private String image;
    private String packageUrl;
    private String packageVersion;
    private String appId;
    private String jdk;
    private String webContainer;
    private String edasContainerVersion;
    private String args;
    private String envs;
    private String nasId;
    private String mountDescs;
    private String localVolume;
    private String postStart;
    private String preStop;
    private String liveness;
    private String readiness;

    public DeployK8sApplicationRequest() {
        super("Edas", "2017-08-01", "DeployK8sApplication");
    }

    @Override
    public Class<DeployK8sApplicationResponse> getResponseClass() {
        return DeployK8sApplicationResponse.class;
    }

    /**
     * Each setter only stores its value in a field that nothing reads, while the SDK's setters
     * also put the value into the request's parameters, so none of these values reaches any call
     * made with this stub.
     */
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

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setJDK(String jdk) {
        this.jdk = jdk;
    }

    public void setWebContainer(String webContainer) {
        this.webContainer = webContainer;
    }

    public void setEdasContainerVersion(String edasContainerVersion) {
        this.edasContainerVersion = edasContainerVersion;
    }

    public void setArgs(String args) {
        this.args = args;
    }

    public void setEnvs(String envs) {
        this.envs = envs;
    }

    public void setNasId(String nasId) {
        this.nasId = nasId;
    }

    public void setMountDescs(String mountDescs) {
        this.mountDescs = mountDescs;
    }

    public void setLocalVolume(String localVolume) {
        this.localVolume = localVolume;
    }

    public void setPostStart(String postStart) {
        this.postStart = postStart;
    }

    public void setPreStop(String preStop) {
        this.preStop = preStop;
    }

    public void setLiveness(String liveness) {
        this.liveness = liveness;
    }

    public void setReadiness(String readiness) {
        this.readiness = readiness;
    }
}
