package com.tordenix.intellij.model.edas.config;

/**
 * The kinds of hop of a proxy chain, with the number a proxy model keeps for each.
 */
public enum EdasProxyType {
    SSH(0, "SSH"),
    SOCKS(1, "SOCKS5"),
    KUBERNETES(2, "Kubernetes");

    private final int type;
    private final String name;

    EdasProxyType(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
