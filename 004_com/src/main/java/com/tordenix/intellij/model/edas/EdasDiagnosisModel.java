/*
 * Holds the inputs of a diagnosis lookup as plain getters and setters, with no validation and no
 * logic. Every object field is null until set, and the port is 0.
 */
package com.tordenix.intellij.model.edas;

import com.tordenix.commons.edas.diagnosis.RegistryType;
import com.tordenix.commons.edas.diagnosis.ServiceType;

/**
 * The last service an EDAS diagnosis looked up in a project: the service, its group and version, and
 * the registry it was looked up in.
 */
public class EdasDiagnosisModel {
    private String serviceName;
    private String registryIp;
    /**
     * An int with no range check; it stays 0 when never set, so a reader cannot tell an unset port
     * from port 0.
     */
    private int registryPort;
    /**
     * Null until set, like the service type below it.
     */
    private RegistryType registryType;
    private ServiceType serviceType;
    private String group;
    private String version;

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getRegistryIp() {
        return registryIp;
    }

    public void setRegistryIp(String registryIp) {
        this.registryIp = registryIp;
    }

    public int getRegistryPort() {
        return registryPort;
    }

    public void setRegistryPort(int registryPort) {
        this.registryPort = registryPort;
    }

    public RegistryType getRegistryType() {
        return registryType;
    }

    public void setRegistryType(RegistryType registryType) {
        this.registryType = registryType;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public void setServiceType(ServiceType serviceType) {
        this.serviceType = serviceType;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
