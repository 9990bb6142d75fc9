/*
 * Adds to BaseDeployModel the settings for one deployment: what kind of application it is, how its
 * artifact is obtained, and the container options for images. Every field is a volatile reference
 * with a plain getter and setter. None is checked or parsed here, so values such as ports, mounts
 * or environments stay as whatever raw text the caller stored.
 */
package com.tordenix.intellij.model.edas.container;

import com.tordenix.intellij.model.BaseDeployModel;

public class EdasContainerModel extends BaseDeployModel {

    /**
     * Null until set; it holds one of the EdasApplicationType kinds, whose toString gives the
     * display label.
     */
    private volatile EdasApplicationType applicationType;


    /**
     * Says whether the jar or war is built through a Maven build or chosen as an existing file;
     * null until set.
     */
    private volatile EdasArtifactBuildType buildType;
    /**
     * 要部署的jar/war包路径
     */
    private volatile String artifactFilePath;

    /**
     * Image and container-start settings, each kept as a single string whose format is left to the
     * code that reads it.
     */
    private volatile String imageIdOrName;
    private volatile String entrypoint;
    private volatile String command;
    private volatile String bindMounts;
    private volatile String environments;

    private volatile String bindPorts;
    private volatile String vmOptions;
    private volatile String programArgs;

    public String getEnvironments() {
        return environments;
    }

    public void setEnvironments(String environments) {
        this.environments = environments;
    }

    public String getBindPorts() {
        return bindPorts;
    }

    public void setBindPorts(String bindPorts) {
        this.bindPorts = bindPorts;
    }

    public String getVmOptions() {
        return vmOptions;
    }

    public void setVmOptions(String vmOptions) {
        this.vmOptions = vmOptions;
    }

    public String getProgramArgs() {
        return programArgs;
    }

    public void setProgramArgs(String programArgs) {
        this.programArgs = programArgs;
    }

    public String getBindMounts() {
        return bindMounts;
    }

    public void setBindMounts(String bindMounts) {
        this.bindMounts = bindMounts;
    }

    public String getEntrypoint() {
        return entrypoint;
    }

    public void setEntrypoint(String entrypoint) {
        this.entrypoint = entrypoint;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getImageIdOrName() {
        return imageIdOrName;
    }

    public void setImageIdOrName(String imageIdOrName) {
        this.imageIdOrName = imageIdOrName;
    }

    public String getArtifactFilePath() {
        return artifactFilePath;
    }

    public void setArtifactFilePath(String artifactFilePath) {
        this.artifactFilePath = artifactFilePath;
    }

    public EdasApplicationType getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(EdasApplicationType applicationType) {
        this.applicationType = applicationType;
    }

    public EdasArtifactBuildType getBuildType() {
        return buildType;
    }

    public void setBuildType(EdasArtifactBuildType buildType) {
        this.buildType = buildType;
    }
}
