/*
 * Single-method callback fired when observation point state changes, carrying no details.
 */
package com.tordenix.intellij.project.observer;

public interface ObserverPointStateChangedListener {
    void onStateChanged();
}
