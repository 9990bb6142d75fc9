package com.tordenix.intellij.qoder.core.lsp.model.model;

/**
 * The cloud an account belongs to, as the language server names it in the auth status.
 */
public enum CloudType {
    CLOUD("cloud"),
    VIP("vip"),
    VPC("vpc"),
    DEDICATED_INTL("dedicated_intl"),
    INDIVIDUAL_INTL("individual_intl");

    private final String id;

    CloudType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns null for an id that names no cloud, null included.
     */
    public static CloudType getById(String id) {
        for (CloudType type : values()) {
            if (type.id.equalsIgnoreCase(id)) {
                return type;
            }
        }
        return null;
    }
}
