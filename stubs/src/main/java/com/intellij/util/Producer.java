// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

@FunctionalInterface
public interface Producer<T> extends java.util.function.Supplier<T> {
    T produce();

    @Override
    default T get() {
        return produce();
    }
}
