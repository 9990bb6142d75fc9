/*
 * Two login editions, each with a string id readable through the generated getId().
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Getter;

@Getter
public enum LoginDedicatedType {
    //    公版 ‘standard；企业专属 ‘dedicated’
    STANDARD("standard"),
    DEDICATED("dedicated");

    private final String id;

    LoginDedicatedType(String id) {
        this.id = id;
    }
}
