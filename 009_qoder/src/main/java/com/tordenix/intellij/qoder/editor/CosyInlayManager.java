package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.editor.model.CompletionTriggerConfig;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.InlayCompletionRequest;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.search.enums.CompletionTriggerModeEnum;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;

import org.jetbrains.annotations.NotNull;

/**
 * Shows, switches, applies and removes the inline completion suggestions of editors.
 */
public interface CosyInlayManager extends Disposable {
    static @NotNull CosyInlayManager getInstance() {
        return ApplicationManager.getApplication().getService(CosyInlayManager.class);
    }

    boolean isAvailable(@NotNull Editor editor);

    void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor);

    void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor, CompletionTriggerModeEnum completionTriggerModeEnum);

    void editorChanged(@NotNull CompletionTriggerConfig config, @NotNull Editor editor, int offset, CompletionTriggerModeEnum completionTriggerModeEnum);

    void toggleInlayCompletion(@NotNull Editor editor, int offset, int delay);

    void renderInlayCompletionItem(InlayCompletionRequest request, CosyEditorInlayItem completionInlayItem);

    void disposeInlays(@NotNull Editor editor, InlayDisposeEventEnum action);

    void disposeInlays(@NotNull Editor editor, InlayDisposeEventEnum action, String commandName);

    boolean hasCompletionInlays(@NotNull Editor editor);

    int countCompletionInlays(@NotNull Editor editor, @NotNull TextRange range, boolean includeInlineInlays,
                              boolean includeAfterLineEndInlays, boolean includeBlockInlays, boolean includeInlaysWithinLeadingWhitespace);

    boolean applyCompletion(@NotNull Editor editor, Integer lineCount);

    void applyCompletion(@NotNull Project project, @NotNull Editor editor, @NotNull CosyEditorInlayItem item, Integer lineCount);

    boolean applyCompletionByLine(@NotNull Editor editor);

    void cancelCompletion(@NotNull Editor editor);
}
