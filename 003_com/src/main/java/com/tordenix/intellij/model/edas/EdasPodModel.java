/*
 * Holds a pod's name, IP and phase. isRunning compares the phase case-insensitively with Running
 * and is false when the phase is null.
 */
package com.tordenix.intellij.model.edas;

import lombok.Data;

/**
 * A pod of a K8s application.
 */
@Data
public class EdasPodModel {
    private String podName;
    private String podIp;
    private String phase;

    public boolean isRunning() {
        return "Running".equalsIgnoreCase(phase);
    }

    @Override
    public String toString() {
        return podName;
    }
}
