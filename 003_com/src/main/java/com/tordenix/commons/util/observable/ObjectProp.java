package com.tordenix.commons.util.observable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * A value that tells its listeners when it is set: value listeners get the new value, old-value
 * listeners the one it replaced.
 */
public class ObjectProp<T> {
    private volatile T value;
    private final List<Consumer<T>> listeners = new CopyOnWriteArrayList<>();
    private final List<Consumer<T>> oldValueListeners = new CopyOnWriteArrayList<>();

    public ObjectProp() {
    }

    public ObjectProp(T value) {
        this.value = value;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        T old = this.value;
        this.value = newValue;
        oldValueListeners.forEach(l -> l.accept(old));
        listeners.forEach(l -> l.accept(newValue));
    }

    public void addListener(Consumer<T> listener) {
        listeners.add(listener);
    }

    public void addOldValueListener(Consumer<T> listener) {
        oldValueListeners.add(listener);
    }
}
