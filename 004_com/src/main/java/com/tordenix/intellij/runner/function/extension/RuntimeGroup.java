/*
 * Collects the runtimes belonging to each language group from the RuntimeGroupInformation
 * instances registered for it, and maps a single runtime back to its group by testing each group
 * in turn.
 */
package com.tordenix.intellij.runner.function.extension;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.collections.CollectionUtils;

public enum RuntimeGroup {
    JAVA,
    PYTHON;

    public static final String EP_NAME = "com.tordenix.intellij.runtimeGroup";

    public Set<com.tordenix.commons.fc.Runtime> toRuntime() {
        List<RuntimeGroupInformation> list = RuntimeGroupInformation.getInstances(this);
        Set<com.tordenix.commons.fc.Runtime> runtimeSet = new HashSet<>();
        // Merges the runtime sets of every instance registered for this group into one HashSet, so
        // duplicates collapse and the result is empty when nothing is registered.
        list.stream().forEach(information -> runtimeSet.addAll(information.runtimeSet()));
        return runtimeSet;
    }

    public static RuntimeGroup toRuntimeGroup(com.tordenix.commons.fc.Runtime runtime) {
        List<RuntimeGroup> list = Stream.of(RuntimeGroup.values())
            .filter(runtimeGroup -> runtimeGroup.toRuntime().contains(runtime))
            .collect(Collectors.toList());
        // Groups are tested in declaration order, so a runtime listed under both JAVA and PYTHON
        // resolves to JAVA, and one listed under neither gives null.
        return CollectionUtils.isEmpty(list) ? null : list.get(0);
    }
}
