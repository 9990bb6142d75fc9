// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.extensions;

/** A bean made from an extension's attributes; the host sets its attribute fields. */
public abstract class AbstractExtensionPointBean {
    @SuppressWarnings("unchecked")
    public final <T> Class<T> findClass(String className) throws ClassNotFoundException {
        return (Class<T>) Class.forName(className, true, getClass().getClassLoader());
    }
}
