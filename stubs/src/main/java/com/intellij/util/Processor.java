// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.util;

@FunctionalInterface
public interface Processor<T> {
    boolean process(T t);
}
