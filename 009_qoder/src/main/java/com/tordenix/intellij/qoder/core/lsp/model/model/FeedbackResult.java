/*
 * Carries one nullable success flag with a Lombok getter and setter.
 */
package com.tordenix.intellij.qoder.core.lsp.model.model;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FeedbackResult {
    private Boolean success;
}
