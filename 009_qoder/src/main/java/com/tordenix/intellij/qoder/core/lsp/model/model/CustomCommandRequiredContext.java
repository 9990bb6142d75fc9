/*
 * Serializable, deprecated holder pairing a context key with a nullable required flag.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import java.io.Serializable;

import lombok.Data;

@Data
@Deprecated
public class CustomCommandRequiredContext implements Serializable {
    /**
     * 上下文key
     */
    private String contextKey;
    /**
     * 是否必选
     */
    private Boolean required;

}
