// Stand-in for the cloud SDK (com.aliyuncs): only the members this project calls; does no cloud work.
package com.aliyuncs.sae.model.v20190506;

import com.aliyuncs.RoaAcsRequest;

/**
 * setImageUrl, setPackageUrl and setPackageVersion only store a field and add no query parameter,
 * unlike the SDK, whose setters put each value on the request; the other setters here do add one.
 */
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

    public void setAppId(String appId) {
        putQueryParameter("AppId", appId);
    }

    public void setCustomHostAlias(String customHostAlias) {
        putQueryParameter("CustomHostAlias", customHostAlias);
    }

    public void setLiveness(String liveness) {
        putQueryParameter("Liveness", liveness);
    }

    public void setReadiness(String readiness) {
        putQueryParameter("Readiness", readiness);
    }

    public void setCommand(String command) {
        putQueryParameter("Command", command);
    }

    public void setCommandArgs(String commandArgs) {
        putQueryParameter("CommandArgs", commandArgs);
    }

    public void setEnvs(String envs) {
        putQueryParameter("Envs", envs);
    }

    public void setJdk(String jdk) {
        putQueryParameter("Jdk", jdk);
    }

    public void setWebContainer(String webContainer) {
        putQueryParameter("WebContainer", webContainer);
    }

    public void setJarStartOptions(String jarStartOptions) {
        putQueryParameter("JarStartOptions", jarStartOptions);
    }

    public void setJarStartArgs(String jarStartArgs) {
        putQueryParameter("JarStartArgs", jarStartArgs);
    }

    public void setMinReadyInstances(Integer minReadyInstances) {
        putQueryParameter("MinReadyInstances", minReadyInstances);
    }
}
