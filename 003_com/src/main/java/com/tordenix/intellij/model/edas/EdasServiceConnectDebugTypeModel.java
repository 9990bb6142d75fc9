/*
 * Pairs each finding with a short lowercase type string returned by getType; for example,
 * ENDPOINT_ERROR gives endpoint.
 */
package com.tordenix.intellij.model.edas;

/**
 * What a service-connect diagnosis found wrong.
 */
public enum EdasServiceConnectDebugTypeModel {
    ENDPOINT_ERROR("endpoint"),
    ETRANS_ERROR("etrans");

    private final String type;

    EdasServiceConnectDebugTypeModel(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
