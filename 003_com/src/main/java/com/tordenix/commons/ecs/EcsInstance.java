/*
 * Holds one instance's identity, state, OS and addresses as strings, filled by
 * EcsService.toInstance from the DescribeInstances response.
 */
package com.tordenix.commons.ecs;

/**
 * An ECS instance as the console lists it.
 */
public class EcsInstance {
    private String instanceId;
    private String instanceName;
    private String regionId;
    private String status;
    private String netType;
    /**
     * Read and written through getOSType and setOSType.
     */
    private String oSType;
    private String osName;
    /** Comma-separated addresses. */
    private String publicIps;
    /**
     * Comma-separated; taken from the VPC private addresses when the network type is "vpc", else
     * from the inner addresses.
     */
    private String privateIps;

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(String instanceId) {
        this.instanceId = instanceId;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getRegionId() {
        return regionId;
    }

    public void setRegionId(String regionId) {
        this.regionId = regionId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** "vpc" or "classic". */
    public String getNetType() {
        return netType;
    }

    public void setNetType(String netType) {
        this.netType = netType;
    }

    /** "linux" or "windows". */
    public String getOSType() {
        return oSType;
    }

    public void setOSType(String oSType) {
        this.oSType = oSType;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getPublicIps() {
        return publicIps;
    }

    public void setPublicIps(String publicIps) {
        this.publicIps = publicIps;
    }

    public String getPrivateIps() {
        return privateIps;
    }

    public void setPrivateIps(String privateIps) {
        this.privateIps = privateIps;
    }

    @Override
    public String toString() {
        // Shows the name with the id in parentheses, such as "web-1 (i-abc)", or the id alone when
        // the name is null.
        return instanceName == null ? instanceId : instanceName + " (" + instanceId + ")";
    }
}
