package com.tordenix.intellij.runner.function.extension;

import com.tordenix.commons.fc.Runtime;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Groups of function runtimes.<br/>
 * The runtimes belonging to each group are provided through the extension point:{@link #EP_NAME}
 */
public enum  RuntimeGroup {
    JAVA,
    PYTHON;

    public final static String EP_NAME = "com.tordenix.intellij.runtimeGroup";

    /**
     * Collects the runtimes of all extensions registered for this group.
     */
    public Set<Runtime> toRuntime() {
        List<RuntimeGroupInformation> list = RuntimeGroupInformation.getInstances(this);
        Set<Runtime> result = new HashSet<>();

        // Runtimes are merged into a set, so a runtime listed by several extensions of the group
        // appears once.
        list.stream().forEach(x -> {
            result.addAll(x.runtimeSet());
        });

        return result;
    }

    /**
     * Returns the first group, in declaration order, whose extensions list the runtime; throws
     * IndexOutOfBoundsException when no group contains it.
     */
    public static RuntimeGroup toRuntimeGroup(Runtime x) {
        return Stream.of(RuntimeGroup.values())
                .filter(y -> y.toRuntime().contains(x))
                .collect(Collectors.toList())
                .get(0);
    }

}
