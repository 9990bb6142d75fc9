package com.tordenix.intellij.qoder.linguist.reference;

import java.util.function.Supplier;

/**
 * Makes its value on the first get and hands the same value out after.
 */
public class LazyLoader<T> {
    private final Supplier<T> supplier;

    private volatile T value;

    public LazyLoader(Supplier<T> supplier) {
        this.supplier = supplier;
    }

    public T get() {
        T result = value;
        if (result == null) {
            synchronized (this) {
                result = value;
                if (result == null) {
                    result = supplier.get();
                    value = result;
                }
            }
        }
        return result;
    }
}
