/*
 * Wraps a cluster namespace by its name, which toString returns so lists can show it.
 */
package com.tordenix.commons.cloudnative.model;

import io.kubernetes.client.models.V1Namespace;
import lombok.Data;
import lombok.NoArgsConstructor;

/** A namespace of a Kubernetes cluster. */
@Data
@NoArgsConstructor
public class K8sNamespace {
    private String name;

    public K8sNamespace(String name) {
        this.name = name;
    }

    public K8sNamespace(V1Namespace namespace) {
        // A namespace without metadata throws NullPointerException here.
        this(namespace.getMetadata().getName());
    }

    @Override
    public String toString() {
        return name;
    }
}
