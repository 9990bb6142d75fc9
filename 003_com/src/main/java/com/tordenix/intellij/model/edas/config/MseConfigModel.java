/*
 * Holds per-key MSE agent settings in a concurrent map of AgentConfig beans. The map starts null
 * and is replaced wholesale through the setter. The getter hands out the same map instance, so
 * callers add, change or remove entries on it directly. AgentConfig itself has no logic, only
 * volatile fields with plain accessors.
 */
package com.tordenix.intellij.model.edas.config;

import java.util.concurrent.ConcurrentHashMap;

public class MseConfigModel {
    /**
     * Null until setAgentConfigMap is called. ConcurrentHashMap rejects null keys and values, so
     * each entry needs a non-null key and a non-null config.
     */
    private ConcurrentHashMap<String,AgentConfig> agentConfigMap;

    public ConcurrentHashMap<String, AgentConfig> getAgentConfigMap() {
        return agentConfigMap;
    }

    public void setAgentConfigMap(ConcurrentHashMap<String, AgentConfig> agentConfigMap) {
        this.agentConfigMap = agentConfigMap;
    }

    /**
     * Each field is volatile, so a write from one thread is seen by later reads in other threads.
     * Several fields changed one after another are still not updated as a unit, so a reader can
     * see some new values next to old ones.
     */
    public static class AgentConfig {
        private volatile boolean enableAgent;
        private volatile String licenseKey;
        private volatile String appName;
        private volatile String mseGovNamespace;
        private volatile String tag;
        private volatile boolean enableRpcCanary;
        private volatile boolean enableMqCanary;
        private volatile boolean enableTagTrace;
        private volatile String regionId;
        private volatile String agentAddress;

        /**
         * Leaves every flag false and every string null until the setters fill them in.
         */
        public AgentConfig() {

        }

        public String getRegionId() {
            return regionId;
        }

        public void setRegionId(String regionId) {
            this.regionId = regionId;
        }

        public boolean isEnableAgent() {
            return enableAgent;
        }

        public void setEnableAgent(boolean enableAgent) {
            this.enableAgent = enableAgent;
        }

        public String getLicenseKey() {
            return licenseKey;
        }

        public void setLicenseKey(String licenseKey) {
            this.licenseKey = licenseKey;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public boolean isEnableRpcCanary() {
            return enableRpcCanary;
        }

        public void setEnableRpcCanary(boolean enableRpcCanary) {
            this.enableRpcCanary = enableRpcCanary;
        }

        public boolean isEnableMqCanary() {
            return enableMqCanary;
        }

        public boolean isEnableTagTrace() {
            return enableTagTrace;
        }

        public void setEnableTagTrace(boolean enableTagTrace) {
            this.enableTagTrace = enableTagTrace;
        }

        public void setEnableMqCanary(boolean enableMqCanary) {
            this.enableMqCanary = enableMqCanary;
        }

        public String getAgentAddress() {
            return agentAddress;
        }

        public void setAgentAddress(String agentAddress) {
            this.agentAddress = agentAddress;
        }

        public String getMseGovNamespace() {
            return mseGovNamespace;
        }

        public void setMseGovNamespace(String mseGovNamespace) {
            this.mseGovNamespace = mseGovNamespace;
        }
    }
}
