/*
 * Builds container registry repository addresses.
 */
package com.tordenix.commons.cloudnative;

import com.tordenix.commons.cloudnative.model.RegistoryType;

/** Container registry addresses. */
public final class CloudNativeUtils {
    private CloudNativeUtils() {
    }

    /** The repository's address, e.g. registry.cn-hangzhou.aliyuncs.com/ns/repo. */
    public static String createAcrRepoAddress(RegistoryType type, String regionId, String namespace, String repoName) {
        // A null type falls back to RegistoryType.REGISTRY; the type's host for the region is
        // followed by namespace and repository name, joined by slashes.
        return (type == null ? RegistoryType.REGISTRY : type).host(regionId) + "/" + namespace + "/" + repoName;
    }
}
