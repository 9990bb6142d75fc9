package com.tordenix.commons.cloudnative.model;

/**
 * The networks a container registry is reached through, by the host prefix of each.
 */
public enum RegistoryType {
    REGISTRY("registry"),
    REGISTRY_VPC("registry-vpc"),
    REGISTRY_INTERNAL("registry-internal");

    private final String value;

    RegistoryType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /** The registry host of the region, e.g. registry.cn-hangzhou.aliyuncs.com. */
    public String host(String regionId) {
        return value + "." + regionId + ".aliyuncs.com";
    }
}
