/*
 * Adds fast-deploy settings to the base deploy model: a proxy profile, a connect URL, the deploy
 * type, an artifact path, build goals and a target path, each a plain string read and written
 * through its own accessor.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.model.BaseDeployModel;

public class DeployFastModel extends BaseDeployModel {
    /**
     * Volatile makes each single read or write visible across threads, but setting several fields
     * in turn is not atomic, so a reader can see a mix of old and new values.
     */
    private volatile String proxyProfileId;
    private volatile String connectUrl;
    private volatile String deployType;
    private volatile String artifactPath;
    private volatile String goals;
    private volatile String targetPath;

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void setTargetPath(String targetPath) {
        this.targetPath = targetPath;
    }

    public String getArtifactPath() {
        return artifactPath;
    }

    public void setArtifactPath(String artifactPath) {
        this.artifactPath = artifactPath;
    }

    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    public String getProxyProfileId() {
        return proxyProfileId;
    }

    public void setProxyProfileId(String proxyProfileId) {
        this.proxyProfileId = proxyProfileId;
    }

    public String getConnectUrl() {
        return connectUrl;
    }

    public void setConnectUrl(String connectUrl) {
        this.connectUrl = connectUrl;
    }


}
