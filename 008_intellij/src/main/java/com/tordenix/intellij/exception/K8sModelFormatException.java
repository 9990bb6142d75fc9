package com.tordenix.intellij.exception;

/**
 * The cloud answered a Kubernetes cluster request with something that is not the expected model,
 * e.g. a cluster's config without its kubeconfig.
 */
public class K8sModelFormatException extends Exception {

    public K8sModelFormatException(String message) {
        super(message);
    }
}
