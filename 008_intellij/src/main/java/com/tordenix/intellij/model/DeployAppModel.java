/*
 * Holds the settings of one cloud app deploy as plain fields with getters and setters, on top of
 * what BaseDeployModel keeps; nothing here checks or fills them.
 */
package com.tordenix.intellij.model;

import com.tordenix.commons.cloudapp.model.EnvType;

/**
 * The settings of a mini program (cloud app) deploy: the app, its environment, where the package
 * comes from, the version and description, and whether it is only uploaded.
 */
public class DeployAppModel extends BaseDeployModel {
    private String cloudAppId;
    private EnvType envType;
    /**
     * Uses the build type enum for where the package comes from; pathOrUrl is read according to
     * it.
     */
    private BuildType uploadType;
    private String pathOrUrl;
    private String appVersion;
    private String description;
    /**
     * False unless set, like any unset boolean field, so a new model deploys as well as uploads.
     */
    private boolean onlyUpload;

    public String getCloudAppId() {
        return cloudAppId;
    }

    public void setCloudAppId(String cloudAppId) {
        this.cloudAppId = cloudAppId;
    }

    public EnvType getEnvType() {
        return envType;
    }

    public void setEnvType(EnvType envType) {
        this.envType = envType;
    }

    public BuildType getUploadType() {
        return uploadType;
    }

    public void setUploadType(BuildType uploadType) {
        this.uploadType = uploadType;
    }

    public String getPathOrUrl() {
        return pathOrUrl;
    }

    public void setPathOrUrl(String pathOrUrl) {
        this.pathOrUrl = pathOrUrl;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isOnlyUpload() {
        return onlyUpload;
    }

    public void setOnlyUpload(boolean onlyUpload) {
        this.onlyUpload = onlyUpload;
    }
}
