// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.edas.model.v20170801;

import com.aliyuncs.RoaAcsRequest;

public class DeployServerlessApplicationRequest extends RoaAcsRequest<DeployServerlessApplicationResponse> {

    private String imageUrl;
    private String packageUrl;
    private String packageVersion;
    private String appId;
    private String customHostAlias;
    private String liveness;
    private String readiness;
    private String command;
    private String commandArgs;
    private String envs;
    private Integer minReadyInstances;
    private String jdk;
    private String webContainer;
    private String jarStartOptions;
    private String jarStartArgs;

    public DeployServerlessApplicationRequest() {
        super("Edas", "2017-08-01", "DeployServerlessApplication");
    }

    @Override
    public Class<DeployServerlessApplicationResponse> getResponseClass() {
        return DeployServerlessApplicationResponse.class;
    }

    /**
     * Like the other setters in this stub, this only keeps the value in a private field, while the
     * SDK's setter also adds it to the request's parameters, so none of these values is sent
     * anywhere.
     */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public void setCustomHostAlias(String customHostAlias) {
        this.customHostAlias = customHostAlias;
    }

    public void setLiveness(String liveness) {
        this.liveness = liveness;
    }

    public void setReadiness(String readiness) {
        this.readiness = readiness;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setCommandArgs(String commandArgs) {
        this.commandArgs = commandArgs;
    }

    public void setEnvs(String envs) {
        this.envs = envs;
    }

    public void setMinReadyInstances(Integer minReadyInstances) {
        this.minReadyInstances = minReadyInstances;
    }

    public void setJdk(String jdk) {
        this.jdk = jdk;
    }

    public void setWebContainer(String webContainer) {
        this.webContainer = webContainer;
    }

    public void setJarStartOptions(String jarStartOptions) {
        this.jarStartOptions = jarStartOptions;
    }

    public void setJarStartArgs(String jarStartArgs) {
        this.jarStartArgs = jarStartArgs;
    }
}
