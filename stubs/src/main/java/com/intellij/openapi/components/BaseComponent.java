// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.components;

public interface BaseComponent {
    default void initComponent() {
    }

    default void disposeComponent() {
    }

    default String getComponentName() {
        return getClass().getName();
    }
}
