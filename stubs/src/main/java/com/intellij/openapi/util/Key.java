// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Key<T> {
    private static final Map<String, Key<?>> KEYS = new ConcurrentHashMap<>();
    private final String name;

    public Key(String name) {
        this.name = name;
        KEYS.put(name, this);
    }

    public static <T> Key<T> create(String name) {
        return new Key<>(name);
    }

    @SuppressWarnings("unchecked")
    public static <T> Key<T> findKeyByName(String name) {
        return (Key<T>) KEYS.get(name);
    }

    public T get(UserDataHolder holder) {
        return holder == null ? null : holder.getUserData(this);
    }

    public T get(UserDataHolder holder, T defaultValue) {
        T t = get(holder);
        return t == null ? defaultValue : t;
    }

    public void set(UserDataHolder holder, T value) {
        if (holder != null) holder.putUserData(this, value);
    }

    public boolean isIn(UserDataHolder holder) {
        return get(holder) != null;
    }

    @Override
    public String toString() {
        return name;
    }
}
