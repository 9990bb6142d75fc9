// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

public final class ObjectUtils {
    private ObjectUtils() {
    }

    public static <T> T tryCast(Object obj, Class<T> clazz) {
        return clazz.isInstance(obj) ? clazz.cast(obj) : null;
    }

    public static <T> T notNull(T value, T defaultValue) {
        return value == null ? defaultValue : value;
    }

    public static <T> T notNull(T value) {
        return java.util.Objects.requireNonNull(value);
    }
}
