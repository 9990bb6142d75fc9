/*
 * Ways a completion can be drawn: inline, after line end, or block.
 */
package com.tordenix.intellij.qoder.completion.model;

public enum CompletionRenderType {
    Inline,
    AfterLineEnd,
    Block
}
