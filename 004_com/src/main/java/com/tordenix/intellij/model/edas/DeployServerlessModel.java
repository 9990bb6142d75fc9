/*
 * Mutable settings bean for one serverless deployment, extending BaseDeployModel. It carries the
 * build source (maven goals, target and artifact paths, or an image address), the chosen region,
 * namespace and application, runtime choices such as jdk and web container, start command and
 * arguments, environment and host alias text, health-check config and rollout settings. Almost
 * every field is volatile, so a value set on one thread is visible on another, but reading several
 * fields in a row gives no consistent snapshot. Nothing here validates or parses values, and
 * numeric-looking settings stay strings.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.model.BaseDeployModel;

public class DeployServerlessModel extends BaseDeployModel {
    /**
     * String tags naming artifact sources: a maven or gradle build, a plain file, or a container
     * image.
     */
    public static final String DEPLOY_FILE_TYPE_MEVEN = "maven";
    public static final String DEPLOY_FILE_TYPE_GRADLE = "gradle";
    public static final String DEPLOY_FILE_TYPE_FILE = "file";
    public static final String DEPLOY_FILE_TYPE_IMAGE = "image";

    /**
     * Initial value of type; only setType changes it.
     */
    public static final String SERVERLESS_DEPLOY_TYPE = "serverless";
    //current selected projctIdentity
    private String projctIdentity;
    //deploy type
    private volatile String deployType;
    // deploy type,default serverless
    private String type = SERVERLESS_DEPLOY_TYPE;
    // maven goals
    private volatile String goals;
    // deploy target path
    private volatile String targetPath;
    //build artifact path
    private volatile String artifactPath;
    //image address
    private volatile String imageAddress;
    //deploy region
    private volatile EdasRegionModel region;
    //deploy namespace
    private volatile EdasNamespaceModel namespace;
    //deploy application
    private volatile EdasAppModel app;

    //jdk
    private volatile String jdk;
    // webcontainer
    private volatile String webContainer;
    // package version
    private volatile String packageVersion;
    // start command
    private volatile String command;

    // start args
    private volatile String commandArgs;

    // environment variables
    private volatile String envs;

    // host aliases
    private volatile String hostAlias;

    // start options
    private volatile String jarStartOptions;

    // start args
    private volatile String jarStartArgs;



    /**
     * Reads updateStrategy, whose field is declared further down; Java allows members in any
     * order.
     */
    public String getUpdateStrategy() {
        return updateStrategy;
    }

    public void setUpdateStrategy(String updateStrategy) {
        this.updateStrategy = updateStrategy;
    }

    //liveness config
    private volatile String liveness;

    //readiness config
    private volatile String readiness;

    /**
     * Kept as text, with no parsing or range check here, so a non-numeric value passes through
     * unchanged.
     */
    private volatile String minReadyInstances;

    /**
     * batchWaitTime and updateStrategy, like minReadyInstances, are free-form strings that only
     * pass through their getter and setter.
     */
    private volatile String batchWaitTime;
    private volatile String updateStrategy;

    public String getImageAddress() {
        return imageAddress;
    }

    public void setImageAddress(String imageAddress) {
        this.imageAddress = imageAddress;
    }

    public String getJdk() {
        return jdk;
    }

    public void setJdk(String jdk) {
        this.jdk = jdk;
    }

    public String getWebContainer() {
        return webContainer;
    }

    public void setWebContainer(String webContainer) {
        this.webContainer = webContainer;
    }

    public String getPackageVersion() {
        return packageVersion;
    }

    public void setPackageVersion(String packageVersion) {
        this.packageVersion = packageVersion;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommandArgs() {
        return commandArgs;
    }

    public void setCommandArgs(String commandArgs) {
        this.commandArgs = commandArgs;
    }

    public String getEnvs() {
        return envs;
    }

    public void setEnvs(String envs) {
        this.envs = envs;
    }

    public String getHostAlias() {
        return hostAlias;
    }

    public void setHostAlias(String hostAlias) {
        this.hostAlias = hostAlias;
    }

    public String getJarStartOptions() {
        return jarStartOptions;
    }

    public void setJarStartOptions(String jarStartOptions) {
        this.jarStartOptions = jarStartOptions;
    }

    public String getJarStartArgs() {
        return jarStartArgs;
    }

    public void setJarStartArgs(String jarStartArgs) {
        this.jarStartArgs = jarStartArgs;
    }

    /**
     * Liveness and readiness settings are each one opaque string whose format this class never
     * checks.
     */
    public String getLiveness() {
        return liveness;
    }

    public void setLiveness(String liveness) {
        this.liveness = liveness;
    }

    public String getReadiness() {
        return readiness;
    }

    public void setReadiness(String readiness) {
        this.readiness = readiness;
    }

    public String getMinReadyInstances() {
        return minReadyInstances;
    }

    public void setMinReadyInstances(String minReadyInstances) {
        this.minReadyInstances = minReadyInstances;
    }

    public String getBatchWaitTime() {
        return batchWaitTime;
    }

    public void setBatchWaitTime(String batchWaitTime) {
        this.batchWaitTime = batchWaitTime;
    }




    public String getProjctIdentity() {
        return projctIdentity;
    }

    public void setProjctIdentity(String projctIdentity) {
        this.projctIdentity = projctIdentity;
    }



    /**
     * Separate from type: type starts as serverless, while deployType stays null until this setter
     * runs.
     */
    public String getDeployType() {
        return deployType;
    }

    public void setDeployType(String deployType) {
        this.deployType = deployType;
    }

    /**
     * Replaces the serverless default; passing null leaves type null.
     */
    public void setType(String type) {
        this.type = type;
    }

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

    /**
     * artifactPath and targetPath are independent strings; nothing here keeps them consistent with
     * each other.
     */
    public String getArtifactPath() {
        return artifactPath;
    }

    public void setArtifactPath(String artifactPath) {
        this.artifactPath = artifactPath;
    }

    /**
     * region, namespace and app are stored by reference, so later changes to the passed object
     * show through these getters.
     */
    public EdasRegionModel getRegion() {
        return region;
    }

    public void setRegion(EdasRegionModel region) {
        this.region = region;
    }

    public EdasNamespaceModel getNamespace() {
        return namespace;
    }

    public void setNamespace(EdasNamespaceModel namespace) {
        this.namespace = namespace;
    }

    public EdasAppModel getApp() {
        return app;
    }

    public void setApp(EdasAppModel app) {
        this.app = app;
    }


}
