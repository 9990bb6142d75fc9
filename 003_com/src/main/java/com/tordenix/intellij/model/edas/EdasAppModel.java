/*
 * Describes one application for selection lists: ids for app, region and cluster, a cluster type,
 * an application type and instance counts. toString supplies the shown label, optionally with
 * running and total counts, and AppComparator orders entries by name. SELECT_TIPS is a shared
 * placeholder entry whose label is the prompt text.
 */
package com.tordenix.intellij.model.edas;

import java.util.Comparator;

public class EdasAppModel {

    public static final String TIPS_ID = "-1";
    public static final String TIPS_NAME = "Select an application";
    /**
     * Built with only id and name, so showInstanceNum is false and toString yields Select an
     * application; being one shared static instance, any setter called on it changes it for every
     * user.
     */
    public static final EdasAppModel SELECT_TIPS = new EdasAppModel(TIPS_ID, TIPS_NAME);
    public static final int ECS_CLUSTER = 2;
    public static final int K8S_CLUSTER = 5;
    public static final int CUSTOM_K8S_CLUSTER = 7;
    private volatile String appId;
    private volatile String appName;
    private volatile String regionId;
    private volatile String clusterId;
    /**
     * Boxed, so it stays null until set, unlike the int counts below, which start at 0.
     */
    private volatile Integer newClusterType;
    private volatile String applicationType;
    private volatile int runningInstanceCount;
    private volatile int instances;

    private volatile boolean showInstanceNum;

    public EdasAppModel() {
    }

    public EdasAppModel(String appId, String appName) {
        this.appId = appId;
        this.appName = appName;
    }

    public boolean isShowInstanceNum() {
        return showInstanceNum;
    }

    public void setShowInstanceNum(boolean showInstanceNum) {
        this.showInstanceNum = showInstanceNum;
    }

    public int getRunningInstanceCount() {
        return runningInstanceCount;
    }

    public void setRunningInstanceCount(int runningInstanceCount) {
        this.runningInstanceCount = runningInstanceCount;
    }

    public int getInstances() {
        return instances;
    }

    public void setInstances(int instances) {
        this.instances = instances;
    }

    public Integer getNewClusterType() {
        return newClusterType;
    }

    public void setNewClusterType(Integer newClusterType) {
        this.newClusterType = newClusterType;
    }

    public String getClusterId() {
        return clusterId;
    }

    public void setClusterId(String clusterId) {
        this.clusterId = clusterId;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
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

    @Override
    public String toString() {
        // With showInstanceNum set, appName demo, runningInstanceCount 2 and instances 3 give demo
        // (2/3); otherwise only appName is returned.
        if (showInstanceNum) {
            return String.format("%s (%d/%d)", appName, runningInstanceCount, instances);
        }
        return appName;
    }

    public static class AppComparator implements Comparator<EdasAppModel> {
        @Override
        public int compare(EdasAppModel o1, EdasAppModel o2) {
            // Plain String.compareTo, so ordering is case-sensitive by code point (Zeta sorts
            // before alpha), and both models need a non-null appName or the call throws
            // NullPointerException.
            return o1.appName.compareTo(o2.appName);
        }
    }

}
