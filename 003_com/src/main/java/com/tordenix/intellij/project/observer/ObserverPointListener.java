/*
 * Event listener for observation points being added, removed or replaced, typed to one point
 * subclass. Every hook is empty by default, and isAvailable reports true unless an implementer
 * overrides it. pointChanged receives the point both before and after the change.
 */
package com.tordenix.intellij.project.observer;

import com.tordenix.intellij.project.observer.model.BaseObserverPoint;

import java.util.EventListener;

import org.jetbrains.annotations.NotNull;

public interface ObserverPointListener<O extends BaseObserverPoint> extends EventListener {
    default void pointAdded(@NotNull O point) {
    }

    default void pointRemoved(@NotNull O point) {
    }

    default void pointChanged(@NotNull O beforePoint, @NotNull O afterPoint) {
    }

    default boolean isAvailable() {
        return true;
    }
}
