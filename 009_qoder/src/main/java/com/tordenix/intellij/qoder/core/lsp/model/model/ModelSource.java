/*
 * Origins of a model, each mapped to a lowercase source string via getSource().
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Getter;

@Getter
public enum ModelSource {
    USER("user"),
    SYSTEM("system"),
    ORGANIZATION("organization");

    private final String source;

    ModelSource(String source) { this.source = source; }
}
