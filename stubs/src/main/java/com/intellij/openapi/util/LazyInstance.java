// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

/** The instance of a class found on first use, created once. */
public abstract class LazyInstance<T> {
    private volatile T value;

    protected abstract Class<T> getInstanceClass() throws ClassNotFoundException;

    public T getValue() {
        T v = value;
        if (v == null) {
            synchronized (this) {
                if (value == null) {
                    try {
                        java.lang.reflect.Constructor<T> c = getInstanceClass().getDeclaredConstructor();
                        c.setAccessible(true);
                        value = c.newInstance();
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                v = value;
            }
        }
        return v;
    }
}
