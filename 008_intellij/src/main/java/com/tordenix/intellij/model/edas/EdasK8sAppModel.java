/*
 * Describes one application as shown in a selection list, with its ids, type fields and optional
 * nested image and configuration models. toString returns only the name, so a list or combo box
 * shows the name. SELECT_TIPS supplies a placeholder entry with id "-1", and AppComparator orders
 * entries by name.
 */
package com.tordenix.intellij.model.edas;

import java.util.Comparator;

public class EdasK8sAppModel {
    private volatile String appId;
    private volatile String appName;
    private volatile String regionId;
    private volatile String applicationType;
    private volatile String clusterType;
    private volatile String jdk;
    private volatile String edasContainerVersion;
    /**
     * Defaults to 0 until set.
     */
    private volatile int buildPackId;

    private volatile EdasImageModel edasImageModel;
    private volatile EdasK8sConfModel edasK8sConfModel;

    public String getJdk() {
        return jdk;
    }

    public void setJdk(String jdk) {
        this.jdk = jdk;
    }

    public String getEdasContainerVersion() {
        return edasContainerVersion;
    }

    public void setEdasContainerVersion(String edasContainerVersion) {
        this.edasContainerVersion = edasContainerVersion;
    }

    public int getBuildPackId() {
        return buildPackId;
    }

    public void setBuildPackId(int buildPackId) {
        this.buildPackId = buildPackId;
    }

    public EdasImageModel getEdasImageModel() {
        return edasImageModel;
    }

    public void setEdasImageModel(EdasImageModel edasImageModel) {
        this.edasImageModel = edasImageModel;
    }

    public EdasK8sConfModel getEdasK8sConfModel() {
        return edasK8sConfModel;
    }

    public void setEdasK8sConfModel(EdasK8sConfModel edasK8sConfModel) {
        this.edasK8sConfModel = edasK8sConfModel;
    }

    public static final String TIPS_ID = "-1";
    public static final String TIPS_NAME = "Select an application";
    /**
     * A single shared instance whose setters are public, so changing it changes the placeholder
     * everywhere it is used.
     */
    public static final EdasK8sAppModel SELECT_TIPS = new EdasK8sAppModel(TIPS_ID, TIPS_NAME);

    public EdasK8sAppModel() {

    }

    /**
     * Leaves every other field null, including both nested models.
     */
    public EdasK8sAppModel(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * Returns null when appName was never set.
     */
    @Override
    public String toString() {
        return appName;
    }

    public static class AppComparator implements Comparator<EdasK8sAppModel> {

        @Override
        public int compare(EdasK8sAppModel a, EdasK8sAppModel b) {
            // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha", and a null
            // appName on either side throws NullPointerException.
            return a.appName.compareTo(b.appName);
        }
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getClusterType() {
        return clusterType;
    }

    public void setClusterType(String clusterType) {
        this.clusterType = clusterType;
    }
}
