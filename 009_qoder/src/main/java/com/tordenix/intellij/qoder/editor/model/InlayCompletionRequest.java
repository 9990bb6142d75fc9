package com.tordenix.intellij.qoder.editor.model;

import com.tordenix.intellij.qoder.core.lsp.model.params.CompletionParams;
import com.tordenix.intellij.qoder.editor.InlayCompletionCollector;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;

import lombok.Getter;
import lombok.Setter;

/**
 * One inline completion request of an editor: what was sent to the language server, where the
 * caret stood, and the collector that receives the server's answers.
 */
@Getter
@Setter
public class InlayCompletionRequest implements Disposable {
    private final CompletionParams params;

    private final Editor editor;

    private int cursorOffset;

    private final CompletionTriggerConfig config;

    private final CompletionTriggerModeEnum triggerMode;

    private InlayCompletionCollector collector;

    private volatile boolean canceled;

    public InlayCompletionRequest(CompletionParams params, Editor editor, int cursorOffset,
                                  CompletionTriggerConfig config, CompletionTriggerModeEnum triggerMode) {
        this.params = params;
        this.editor = editor;
        this.cursorOffset = cursorOffset;
        this.config = config;
        this.triggerMode = triggerMode;
    }

    public void cancel() {
        canceled = true;
    }

    @Override
    public void dispose() {
        canceled = true;
        collector = null;
    }
}
