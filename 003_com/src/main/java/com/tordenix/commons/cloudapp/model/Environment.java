/*
 * Holds one environment of a CloudApp as CloudAppService reads it. The type decides whether it
 * goes into the app's test or production slot. status is kept as raw text rather than an
 * EnvStatus, so a state outside that enum survives as given. domainName and deployVersion are
 * copied from the response unchanged.
 */
package com.tordenix.commons.cloudapp.model;

/**
 * One environment of a cloud app: its type, state, domain and deployed version.
 */
public class Environment {
    private EnvType type;
    private String status;
    private String domainName;
    private String deployVersion;

    public EnvType getType() {
        return type;
    }

    public void setType(EnvType type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getDeployVersion() {
        return deployVersion;
    }

    public void setDeployVersion(String deployVersion) {
        this.deployVersion = deployVersion;
    }
}
