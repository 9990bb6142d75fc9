// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The host's registry keys: empty unless a key is read or set. */
public final class Registry {
    private static final Map<String, RegistryValue> VALUES = new ConcurrentHashMap<>();

    private Registry() {
    }

    public static RegistryValue get(String key) {
        return VALUES.computeIfAbsent(key, k -> new RegistryValue(k, System.getProperty(k, "")));
    }

    public static boolean is(String key) {
        return get(key).asBoolean();
    }

    public static List<RegistryValue> getAll() {
        return new ArrayList<>(VALUES.values());
    }
}
