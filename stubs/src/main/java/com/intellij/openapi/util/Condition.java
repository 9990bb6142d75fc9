// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

public interface Condition<T> {
    Condition<Object> TRUE = t -> true;
    Condition<Object> FALSE = t -> false;

    boolean value(T t);
}
