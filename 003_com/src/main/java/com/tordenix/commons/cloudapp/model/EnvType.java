package com.tordenix.commons.cloudapp.model;

/**
 * The environments of a cloud app.
 */
public enum EnvType {
    TEST, PROD
}
