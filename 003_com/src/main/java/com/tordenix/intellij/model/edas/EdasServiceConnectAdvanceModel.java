/*
 * Holds the advanced connection options as independent flags and values, with plain getters and
 * setters and no logic of its own. Every field is volatile, so a value written on one thread is
 * visible to readers on other threads. However, related fields such as a flag and its companion
 * value are written by separate setter calls and are not updated as one unit. A field that is
 * never set keeps the Java default: false for a flag, 0 for autoCloseMillis, and null for the
 * string and map fields.
 */
package com.tordenix.intellij.model.edas;

import java.util.Map;

public class EdasServiceConnectAdvanceModel {
    /**
     * Paired with autoCloseMillis; both are stored exactly as given, with no range check on the
     * millisecond value.
     */
    private volatile boolean autoCloseTips;
    private volatile long autoCloseMillis;

    private volatile boolean disableCloudDns;
    private volatile boolean disableArmsAgent;

    private volatile boolean enableTrace;

    private volatile boolean enableXxlJob;

    private volatile boolean enableDubboTriProtocol;

    /**
     * Flag kept beside the ipBlackList text. The text is stored as a raw string and is not parsed
     * or validated here.
     */
    private volatile boolean ipBlackListEnable;
    private volatile String ipBlackList;
    private volatile boolean hideLocalUserInfo;

    private volatile boolean enableFollowSwim;

    private volatile boolean enableCustomRegistry;

    private volatile boolean enableServiceDns;

    /**
     * The setter keeps the caller's map reference, and the getter returns that same reference, so
     * changes made to the map after it is set show through getServicePortMap.
     */
    private volatile Map<String, String> servicePortMap;
    /**
     * Stored as given; this class does not tie it to servicePortMap.
     */
    private volatile String serviceNameSpace;

    public boolean isIpBlackListEnable() {
        return ipBlackListEnable;
    }

    public void setIpBlackListEnable(boolean ipBlackListEnable) {
        this.ipBlackListEnable = ipBlackListEnable;
    }

    public String getIpBlackList() {
        return ipBlackList;
    }

    public void setIpBlackList(String ipBlackList) {
        this.ipBlackList = ipBlackList;
    }

    public boolean isAutoCloseTips() {
        return autoCloseTips;
    }

    public void setAutoCloseTips(boolean autoCloseTips) {
        this.autoCloseTips = autoCloseTips;
    }

    public long getAutoCloseMillis() {
        return autoCloseMillis;
    }

    public void setAutoCloseMillis(long autoCloseMillis) {
        this.autoCloseMillis = autoCloseMillis;
    }

    public boolean isDisableCloudDns() {
        return disableCloudDns;
    }

    public void setDisableCloudDns(boolean disableCloudDns) {
        this.disableCloudDns = disableCloudDns;
    }

    public boolean isDisableArmsAgent() {
        return disableArmsAgent;
    }

    public void setDisableArmsAgent(boolean disableArmsAgent) {
        this.disableArmsAgent = disableArmsAgent;
    }

    public boolean isEnableTrace() {
        return enableTrace;
    }

    public void setEnableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
    }

    public boolean isEnableXxlJob() {
        return enableXxlJob;
    }

    public void setEnableXxlJob(boolean enableXxlJob) {
        this.enableXxlJob = enableXxlJob;
    }

    public boolean isHideLocalUserInfo() {
        return hideLocalUserInfo;
    }

    public boolean isEnableFollowSwim() {
        return enableFollowSwim;
    }

    public void setEnableFollowSwim(boolean enableFollowSwim) {
        this.enableFollowSwim = enableFollowSwim;
    }

    public boolean isEnableCustomRegistry() {
        return enableCustomRegistry;
    }

    public void setEnableCustomRegistry(boolean enableCustomRegistry) {
        this.enableCustomRegistry = enableCustomRegistry;
    }

    public void setHideLocalUserInfo(boolean hideLocalUserInfo) {
        this.hideLocalUserInfo = hideLocalUserInfo;
    }

    public boolean isEnableDubboTriProtocol() {
        return enableDubboTriProtocol;
    }

    public void setEnableDubboTriProtocol(boolean enableDubboTriProtocol) {
        this.enableDubboTriProtocol = enableDubboTriProtocol;
    }

    public boolean isEnableServiceDns() {
        return enableServiceDns;
    }

    public void setEnableServiceDns(boolean enableServiceDns) {
        this.enableServiceDns = enableServiceDns;
    }

    public String getServiceNameSpace() {
        return serviceNameSpace;
    }

    public void setServiceNameSpace(String serviceNameSpace) {
        this.serviceNameSpace = serviceNameSpace;
    }

    public Map<String, String> getServicePortMap() {
        return servicePortMap;
    }

    public void setServicePortMap(Map<String, String> servicePortMap) {
        this.servicePortMap = servicePortMap;
    }
}
