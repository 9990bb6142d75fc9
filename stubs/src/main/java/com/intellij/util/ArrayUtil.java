// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

import java.util.Collection;

public final class ArrayUtil {
    public static final String[] EMPTY_STRING_ARRAY = new String[0];
    public static final Object[] EMPTY_OBJECT_ARRAY = new Object[0];

    private ArrayUtil() {
    }

    public static Object[] toObjectArray(Collection<?> collection) {
        return collection.toArray();
    }

    public static <T> T[] toObjectArray(Collection<? extends T> collection, Class<T> aClass) {
        @SuppressWarnings("unchecked") T[] array = (T[]) java.lang.reflect.Array.newInstance(aClass, collection.size());
        return collection.toArray(array);
    }
}
