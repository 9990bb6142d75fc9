/*
 * Maps each build feature constant to the string key it is looked up by.
 */
package com.tordenix.intellij.qoder.common;

public enum BuildFeature {
    /**
     * vpc环境
     */
    VPC_ENABLED("vpc.enabled"),

    PLUGIN_ID("static.plugin.id"),

    /**
     * vpc环境启用特性
     */
    VPC_ENABLED_FEATURES("vpc.enabled.features"),

    /**
     * plugin publisher
     */
    PULGIN_PUBLISHER("plugin.publisher"),

    /**
     * plugin simple name
     */
    PLUGIN_SIMPLE_NAME("plugin.simple.name"),

    /**
     * product
     */
    PRODUCT("product"),

    /**
     * application
     */
    APPLICATION("application");

    BuildFeature(String key) {
        this.key = key;
    }
    private final String key;

    /**
     * Returns the key from the constant's declaration, for example PRODUCT gives "product" and
     * VPC_ENABLED gives "vpc.enabled".
     */
    public String getKey() {
        return key;
    }
}
