/*
 * Proxy modes with a string lookup.
 */
package com.tordenix.intellij.qoder.search.enums;

public enum ProxyModeEnum {
    SYSTEM("system"), MANUAL("manual");

    private final String type;

    ProxyModeEnum(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * Compares each constant's type with the argument, so null or an unknown string returns null.
     */
    public static ProxyModeEnum getProxyModeEnum(String type){
        for (ProxyModeEnum proxyModeEnum: ProxyModeEnum.values()) {
            if (proxyModeEnum.getType().equals(type)) {
                return proxyModeEnum;
            }
        }
        return null;
    }
}
