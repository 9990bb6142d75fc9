/*
 * Holds a registry type's id and name plus cluster and namespace details. Lombok generates the
 * accessors, but equals, hashCode and toString are written by hand and take precedence.
 */
package com.tordenix.intellij.model.edas;

import java.util.Objects;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A kind of MSE registry (its id and name, e.g. Nacos), or one cluster of it with its namespace.
 */
@Data
@NoArgsConstructor
public class MseClusterTypeModel {
    public static final MseClusterTypeModel SELECT_TIPS = new MseClusterTypeModel("-1", "Select a registry type");

    private String id;
    private String name;
    private String clusterId;
    private String clusterName;
    private String clusterAliasName;
    private String clusterType;
    private String instanceId;
    private String namespace;
    private String namespaceShowName;

    public MseClusterTypeModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Equality and hashing use only id, so any model whose id is "-1" equals SELECT_TIPS whatever
     * its cluster fields. List lookups such as indexOf or setSelectedItem therefore match an entry
     * by id alone.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof MseClusterTypeModel && Objects.equals(id, ((MseClusterTypeModel) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }

    @Override
    public String toString() {
        return name;
    }
}
