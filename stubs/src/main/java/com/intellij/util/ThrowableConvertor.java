// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

@FunctionalInterface
public interface ThrowableConvertor<U, V, T extends Throwable> {
    V convert(U u) throws T;
}
