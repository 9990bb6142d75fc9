/*
 * Receives LSP completion items one at a time through onCollect, and an end signal through
 * onComplete.
 */
package com.tordenix.intellij.qoder.editor;

import org.eclipse.lsp4j.CompletionItem;

public interface InlayCompletionCollector {
    void onCollect(CompletionItem completionItem);

    void onComplete();
}
