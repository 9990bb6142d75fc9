// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util.containers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkedMultiMap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    public void putValue(K key, V value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    public Collection<V> get(K key) {
        List<V> list = map.get(key);
        return list == null ? new ArrayList<>() : list;
    }

    public Set<K> keySet() {
        return map.keySet();
    }

    public Collection<V> values() {
        List<V> all = new ArrayList<>();
        for (List<V> l : map.values()) all.addAll(l);
        return all;
    }

    /** Takes the key out and gives its values, or null when it had none. */
    public Collection<V> remove(K key) {
        return map.remove(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }
}
