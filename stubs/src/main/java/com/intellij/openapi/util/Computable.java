// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.util;

public interface Computable<T> {
    T compute();
}
