/*
 * Actions an observer point can perform; LOG's name labels log properties.
 */
package com.tordenix.intellij.project.observer.model;

public enum ObserverPointActionEnum {

    LOG,
    CAPTURE,
    METRICS
}
