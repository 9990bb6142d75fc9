// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.extensions;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.standin.ApplicationImpl;

import java.util.List;

/** An extension point by qualified name: the extensions that the loaded descriptors register on it, created once. */
public final class ExtensionPointName<T> {
    private final String name;

    public ExtensionPointName(String name) {
        this.name = name;
    }

    public static <T> ExtensionPointName<T> create(String name) {
        return new ExtensionPointName<>(name);
    }

    public String getName() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public List<T> getExtensionList() {
        return (List<T>) ((ApplicationImpl) ApplicationManager.getApplication()).getExtensions(name);
    }

    @SuppressWarnings("unchecked")
    public T[] getExtensions() {
        return (T[]) getExtensionList().toArray();
    }

    public <V extends T> V findExtension(Class<V> instanceOf) {
        for (T t : getExtensionList()) if (instanceOf.isInstance(t)) return instanceOf.cast(t);
        return null;
    }

    @Override
    public String toString() {
        return name;
    }
}
