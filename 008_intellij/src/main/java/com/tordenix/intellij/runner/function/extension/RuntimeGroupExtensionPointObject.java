package com.tordenix.intellij.runner.function.extension;

import com.intellij.openapi.extensions.ExtensionPointName;

import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The extensions registered on a runtime-group extension point ({@link RuntimeGroupExtensionPoint}
 * beans), looked up by the runtime group they are registered for.
 */
public class RuntimeGroupExtensionPointObject<T> {
    private final ExtensionPointName<RuntimeGroupExtensionPoint<T>> epName;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RuntimeGroupExtensionPointObject(ExtensionPointName epName) {
        this.epName = epName;
    }

    public List<T> getInstances(RuntimeGroup group) {
        return epName.getExtensionList().stream()
                .filter(ep -> ep.getKey().equals(group.name()))
                .map(RuntimeGroupExtensionPoint::getInstance)
                .collect(Collectors.toList());
    }

    /**
     * The first extension registered for the group; an error when there is none.
     */
    public T getInstanceOrThrow(RuntimeGroup group) {
        List<T> instances = getInstances(group);
        if (instances.isEmpty()) {
            throw new IllegalStateException("No extension of " + epName.getName() + " for runtime group " + group);
        }
        return instances.get(0);
    }

    /**
     * The groups that have at least one extension.
     */
    public Set<RuntimeGroup> supportedRuntimeGroups() {
        Set<RuntimeGroup> groups = EnumSet.noneOf(RuntimeGroup.class);
        for (RuntimeGroupExtensionPoint<T> ep : epName.getExtensionList()) {
            groups.add(RuntimeGroup.valueOf(ep.getKey()));
        }
        return groups;
    }
}
