package com.tordenix.commons.edas.diagnosis;

/**
 * The service registries a diagnosis can ask.
 */
public enum RegistryType {
    NACOS
}
