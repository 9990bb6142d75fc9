/*
 * Identifies a service by name together with its application id, application name and namespace
 * id, with a getter and setter for each. toString returns only the service name, so that name
 * serves as the display text.
 */
package com.tordenix.intellij.model.edas;

import com.aliyuncs.utils.StringUtils;

public class EdasSpringCloudServiceModel {
    /**
     * Shared instance whose four fields are all empty strings, so its toString is "".
     */
    public static final EdasSpringCloudServiceModel EMPTY_PLACEHOLDER = new EdasSpringCloudServiceModel("", "","","");
    private volatile String serviceName;
    private volatile String appId;
    private volatile String appName;
    private volatile String namespaceId;

    public EdasSpringCloudServiceModel() {
    }

    public EdasSpringCloudServiceModel(String serviceName, String appId, String appName, String namespaceId) {
        this.serviceName = serviceName;
        this.appId = appId;
        this.appName = appName;
        this.namespaceId = namespaceId;
    }

    @Override
    public String toString() {
        // Any name that StringUtils.isEmpty reports as empty is shown as "" rather than being
        // passed through.
        if (StringUtils.isEmpty(serviceName)) {
            return "";
        }
        return serviceName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getAppId() {
        return appId;
    }

    public String getAppName() {
        return appName;
    }

    public String getNamespaceId() {
        return namespaceId;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setNamespaceId(String namespaceId) {
        this.namespaceId = namespaceId;
    }
}
