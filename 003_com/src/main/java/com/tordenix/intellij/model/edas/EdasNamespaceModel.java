package com.tordenix.intellij.model.edas;

import java.util.Comparator;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * An EDAS namespace of a region; SELECT_TIPS is the placeholder of a selector.
 */
@Data
@NoArgsConstructor
public class EdasNamespaceModel {
    public static final EdasNamespaceModel SELECT_TIPS = new EdasNamespaceModel("-1", "Select a namespace");

    private String namespaceId;
    private String namespaceName;
    private String userId;

    public EdasNamespaceModel(String namespaceId, String namespaceName) {
        this.namespaceId = namespaceId;
        this.namespaceName = namespaceName;
    }

    @Override
    public String toString() {
        return namespaceName;
    }

    /** The default namespace (whose id is the region id) first, then by name. */
    public static class NamespaceSortComparator implements Comparator<EdasNamespaceModel> {
        @Override
        public int compare(EdasNamespaceModel a, EdasNamespaceModel b) {
            boolean aDefault = a.getNamespaceId() != null && !a.getNamespaceId().contains(":");
            boolean bDefault = b.getNamespaceId() != null && !b.getNamespaceId().contains(":");
            if (aDefault != bDefault) {
                return aDefault ? -1 : 1;
            }
            return String.valueOf(a.getNamespaceName()).compareTo(String.valueOf(b.getNamespaceName()));
        }
    }
}
