package com.tordenix.intellij.task.function;

/**
 * An action on three values.
 */
@FunctionalInterface
public interface CubFunction<A, B, C> {
    void apply(A a, B b, C c);
}
