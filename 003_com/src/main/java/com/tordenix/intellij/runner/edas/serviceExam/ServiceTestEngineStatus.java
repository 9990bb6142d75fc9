/*
 * Outcome states of a service test: pending, succeeded or failed.
 */
package com.tordenix.intellij.runner.edas.serviceExam;

public enum  ServiceTestEngineStatus {
    WAITING,
    SUCCESS,
    FAILED
}
