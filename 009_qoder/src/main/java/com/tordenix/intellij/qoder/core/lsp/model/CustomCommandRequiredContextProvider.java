package com.tordenix.intellij.qoder.core.lsp.model;

import java.io.Serializable;

import lombok.Data;

/**
 * A context a custom command needs before it runs, named as the context tag that satisfies it.
 */
@Data
public class CustomCommandRequiredContextProvider implements Serializable {
    private String name;
    private Boolean required;
}
