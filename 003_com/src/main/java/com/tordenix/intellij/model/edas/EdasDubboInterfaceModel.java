/*
 * Represents one Dubbo service, identified by service name, group and version and tagged with the
 * owning app and namespace. equals and toString both work from the three identifying fields, so
 * entries from different apps or namespaces count as equal and show the same label.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.intellij.runner.edas.serviceExam.utils.ServiceTestUtils;
import com.aliyuncs.utils.StringUtils;

public class EdasDubboInterfaceModel implements EdasRpcInterfaceModel {

    /**
     * All six values are empty strings, so toString returns an empty label.
     */
    public static final EdasDubboInterfaceModel EMPTY_PLACEHOLDER = new EdasDubboInterfaceModel("", "", "", "", "", "");

    private volatile String serviceName;
    private volatile String version;
    private volatile String group;
    private volatile String appId;
    private volatile String appName;
    private volatile String namespaceId;

    public EdasDubboInterfaceModel() {
    }

    /**
     * Group comes before version in the parameter list, the reverse of the field order, so callers
     * must pass them in this order.
     */
    public EdasDubboInterfaceModel(String serviceName, String group, String version, String appId, String appName, String namespaceId) {
        this.serviceName = serviceName;
        this.version = version;
        this.group = group;
        this.appId = appId;
        this.appName = appName;
        this.namespaceId = namespaceId;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof EdasDubboInterfaceModel)) {
            return false;
        }

        EdasDubboInterfaceModel another = (EdasDubboInterfaceModel) obj;
        // appId, appName and namespaceId take no part in the comparison.
        return ServiceTestUtils.equals(serviceName, another.getServiceName()) &&
            ServiceTestUtils.equals(group, another.getGroup()) &&
            ServiceTestUtils.equals(version, another.getVersion());
    }

    @Override
    public String toString() {
        if (StringUtils.isEmpty(serviceName)) {
            return "";
        }
        // The local variables shadow the fields; an empty group or version shows as --, so service
        // com.x.Foo with empty group and version 1.0 gives com.x.Foo    (分组:--, 版本:1.0).
        String group = StringUtils.isEmpty(this.group) ? "--" : this.group;
        String version = StringUtils.isEmpty(this.version) ? "--" : this.version;
        return String.format("%s    (分组:%s, 版本:%s)", serviceName, group, version);
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getVersion() {
        return version;
    }

    public String getGroup() {
        return group;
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

    public void setVersion(String version) {
        this.version = version;
    }

    public void setGroup(String group) {
        this.group = group;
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
