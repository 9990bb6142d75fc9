// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.containers;

import java.util.Collection;
import java.util.HashMap;

public final class ContainerUtil {
    private ContainerUtil() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }

    public static <T> void addIfNotNull(Collection<? super T> result, T element) {
        if (element != null) result.add(element);
    }
}
