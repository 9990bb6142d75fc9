/*
 * Region constants, each holding a string id exposed by the generated getId().
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Getter;

@Getter
public enum RegionEnvEnum {
    CN("cn"),
    INTL("intl"),
    UNKNOWN("");

    private final String id;

    RegionEnvEnum(String id) {
        this.id = id;
    }

}
