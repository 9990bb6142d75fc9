// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import com.intellij.util.keyFMap.KeyFMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserDataHolderBase implements UserDataHolder {
    private final Map<Key<?>, Object> data = new ConcurrentHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getUserData(Key<T> key) {
        return (T) data.get(key);
    }

    @Override
    public <T> void putUserData(Key<T> key, T value) {
        if (value == null) data.remove(key);
        else data.put(key, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T putUserDataIfAbsent(Key<T> key, T value) {
        Object old = data.putIfAbsent(key, value);
        return old == null ? value : (T) old;
    }

    /** The user data, read through as it changes. */
    protected KeyFMap getUserMap() {
        return new KeyFMap() {
            @Override
            @SuppressWarnings("unchecked")
            public <V> V get(Key<V> key) {
                return (V) data.get(key);
            }
        };
    }

    /**
     * Matches old values by equals where the platform uses identity, and null to null succeeds
     * even while a value is set.
     */
    public <T> boolean replace(Key<T> key, T oldValue, T newValue) {
        if (oldValue == null) return newValue == null || data.putIfAbsent(key, newValue) == null;
        return newValue == null ? data.remove(key, oldValue) : data.replace(key, oldValue, newValue);
    }
}
