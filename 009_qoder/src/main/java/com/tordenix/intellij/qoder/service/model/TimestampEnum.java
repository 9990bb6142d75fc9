package com.tordenix.intellij.qoder.service.model;

/**
 * Kinds of moments the telemetry service remembers, by the type name they are stored under.
 */
public enum TimestampEnum {
    ACCEPT_TIMESTAMP_TYPE("accept");

    private final String type;

    TimestampEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
