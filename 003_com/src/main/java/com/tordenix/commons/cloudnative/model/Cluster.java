package com.tordenix.commons.cloudnative.model;

import lombok.Data;

/** A Kubernetes cluster of the container service, as its cluster list gives it. */
@Data
public class Cluster {
    private String clusterId;
    private String name;
    private String state;
    private String clusterType;
    private String regionId;

    @Override
    public String toString() {
        return name;
    }
}
