package com.tordenix.commons.cloudnative.model;

/**
 * The kinds of Kubernetes workload an image is deployed to.
 */
public enum ControllerType {
    DEPLOYMENT, STATEFULSET
}
