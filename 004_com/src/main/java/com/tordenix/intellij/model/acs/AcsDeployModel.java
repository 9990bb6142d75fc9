/*
 * Plain data holder for container-deploy settings on top of BaseDeployModel: the registry choice,
 * image build inputs, image repository details, and the Kubernetes target (cluster, namespace,
 * controller, containers). It has no logic; each accessor reads or writes one field, so keeping
 * the fields consistent with each other is up to callers. New models start with clusterType ALI
 * and with autoVersion and onlyDeployImage false; other references are null and ints are 0 until
 * set.
 */
package com.tordenix.intellij.model.acs;

import com.tordenix.commons.cloudnative.model.ControllerType;
import com.tordenix.commons.cloudnative.model.RegistoryType;
import com.tordenix.intellij.model.BaseDeployModel;

import java.util.List;

/**
 * ACS deploy model
 */
public class AcsDeployModel extends BaseDeployModel {
    /**
     * Two ways to name the image registry: an address string, and a numeric id that is 0 until
     * set; this class does not enforce which one applies.
     */
    private String acrRegistryAddress;
    private int customRegistryId;

    public String getAcrRegistryAddress() {
        return acrRegistryAddress;
    }

    public void setAcrRegistryAddress(String acrRegistryAddress) {
        this.acrRegistryAddress = acrRegistryAddress;
    }

    public int getCustomRegistryId() {
        return customRegistryId;
    }

    public void setCustomRegistryId(int customRegistryId) {
        this.customRegistryId = customRegistryId;
    }

    /**
     * Bean-style accessors expose this flag as customRepository, while the field itself is named
     * isCustomRepository, so field-based and accessor-based persistence see different names.
     */
    private boolean isCustomRepository;

    /**
     * is custom repository
     *
     * @return custom repository
     */
    public boolean isCustomRepository() {
        return isCustomRepository;
    }

    /**
     * setter
     *
     * @param customRepository is custom registry
     */
    public void setCustomRepository(boolean customRepository) {
        this.isCustomRepository = customRepository;
    }

    /**
     * cluster type
     */
    public enum ClusterType {
        /**
         * Only two values; the trailing comma is allowed and changes nothing.
         */
        ALI, CUSTOM,
    }

    /**
     * New models start as ALI, while configFilePath stays null until set.
     */
    private ClusterType clusterType = ClusterType.ALI;
    private String configFilePath;
    /**
     * Starts false, so automatic versioning must be turned on explicitly.
     */
    private boolean autoVersion = false;

    private String regionId;

    /**
     * Image build inputs, the context directory and Dockerfile, kept as plain strings and not
     * checked here.
     */
    private String contextDirectory;
    private String dockerfile;

    /**
     * All repository details are plain strings, so status and type values are not checked against
     * any fixed set in this class.
     */
    private String imageRepoNamespace;
    private String imageRepoRegionId;
    private String imageRepoName;
    private String imageRepoStatus;
    private String imageRepoType;
    private String imageRepoTagName;

    /**
     * The controller kind uses the library ControllerType; cluster, namespace and controller are
     * named by strings.
     */
    private ControllerType controllerType;
    private String k8sClusterName;
    private String k8sClusterId;
    private String k8sNamespace;
    private String k8sControllerName;
    private String k8sControllerQuery;
    /**
     * Stored by reference: the setter keeps the caller's list and the getter returns that same
     * list.
     */
    private List<String> k8sContainerNames;

    /**
     * Starts false; nothing in this class ties it to the other settings.
     */
    private boolean onlyDeployImage = false;

    public boolean isOnlyDeployImage() {
        return onlyDeployImage;
    }

    public void setOnlyDeployImage(boolean onlyDeployImage) {
        this.onlyDeployImage = onlyDeployImage;
    }

    /**
     * Null until set; nothing here checks it against isCustomRepository or the registry fields.
     */
    private RegistoryType registoryType;

    public RegistoryType getRegistoryType() {
        return registoryType;
    }

    public void setRegistoryType(RegistoryType registoryType) {
        this.registoryType = registoryType;
    }

    public String getContextDirectory() {
        return contextDirectory;
    }

    public void setContextDirectory(String contextDirectory) {
        this.contextDirectory = contextDirectory;
    }

    public String getDockerfile() {
        return dockerfile;
    }

    public void setDockerfile(String dockerfile) {
        this.dockerfile = dockerfile;
    }

    public String getImageRepoNamespace() {
        return imageRepoNamespace;
    }

    public void setImageRepoNamespace(String imageRepoNamespace) {
        this.imageRepoNamespace = imageRepoNamespace;
    }

    public String getImageRepoRegionId() {
        return imageRepoRegionId;
    }

    public void setImageRepoRegionId(String imageRepoRegionId) {
        this.imageRepoRegionId = imageRepoRegionId;
    }

    public String getImageRepoName() {
        return imageRepoName;
    }

    public void setImageRepoName(String imageRepoName) {
        this.imageRepoName = imageRepoName;
    }

    public String getImageRepoStatus() {
        return imageRepoStatus;
    }

    public void setImageRepoStatus(String imageRepoStatus) {
        this.imageRepoStatus = imageRepoStatus;
    }

    public String getImageRepoType() {
        return imageRepoType;
    }

    public void setImageRepoType(String imageRepoType) {
        this.imageRepoType = imageRepoType;
    }

    public String getImageRepoTagName() {
        return imageRepoTagName;
    }

    public void setImageRepoTagName(String imageRepoTagName) {
        this.imageRepoTagName = imageRepoTagName;
    }

    public ControllerType getControllerType() {
        return controllerType;
    }

    public void setControllerType(ControllerType controllerType) {
        this.controllerType = controllerType;
    }

    public String getK8sClusterName() {
        return k8sClusterName;
    }

    public void setK8sClusterName(String k8sClusterName) {
        this.k8sClusterName = k8sClusterName;
    }

    public String getK8sClusterId() {
        return k8sClusterId;
    }

    public void setK8sClusterId(String k8sClusterId) {
        this.k8sClusterId = k8sClusterId;
    }

    public String getK8sNamespace() {
        return k8sNamespace;
    }

    public void setK8sNamespace(String k8sNamespace) {
        this.k8sNamespace = k8sNamespace;
    }

    public String getK8sControllerName() {
        return k8sControllerName;
    }

    public void setK8sControllerName(String k8sControllerName) {
        this.k8sControllerName = k8sControllerName;
    }

    public String getK8sControllerQuery() {
        return k8sControllerQuery;
    }

    public void setK8sControllerQuery(String k8sControllerQuery) {
        this.k8sControllerQuery = k8sControllerQuery;
    }

    public List<String> getK8sContainerNames() {
        return k8sContainerNames;
    }

    public void setK8sContainerNames(List<String> k8sContainerNames) {
        this.k8sContainerNames = k8sContainerNames;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public boolean isAutoVersion() {
        return autoVersion;
    }

    public void setAutoVersion(boolean autoVersion) {
        this.autoVersion = autoVersion;
    }

    public ClusterType getClusterType() {
        return clusterType;
    }

    public void setClusterType(ClusterType clusterType) {
        this.clusterType = clusterType;
    }

    public String getConfigFilePath() {
        return configFilePath;
    }

    public void setConfigFilePath(String configFilePath) {
        this.configFilePath = configFilePath;
    }
}
