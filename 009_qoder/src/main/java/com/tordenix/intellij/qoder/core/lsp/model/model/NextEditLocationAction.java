/*
 * Lombok data holder; both fields are boxed, so either may be null.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Data;

@Data
public class NextEditLocationAction {
    private Integer nextLineNumber;

    private Boolean hasRewriteCode;
}
