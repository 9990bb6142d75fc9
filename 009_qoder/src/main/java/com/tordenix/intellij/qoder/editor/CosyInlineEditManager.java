package com.tordenix.intellij.qoder.editor;

import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.tordenix.intellij.qoder.search.enums.InlineTriggerModeEnum;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Editor;

import org.jetbrains.annotations.NotNull;

/**
 * Definition the common method for cosy inline edit.
 */
public interface CosyInlineEditManager extends Disposable {

    static @NotNull CosyInlineEditManager getInstance() {
        return ApplicationManager.getApplication().getService(CosyInlineEditManager.class);
    }

    /**
     * Generate the inline edit request.
     *
     * @param editor      editor
     * @param triggerMode the next edit trigger mode.
     */
    void inlineEdit(@NotNull Editor editor, InlineTriggerModeEnum triggerMode);

    /**
     * Generate the inline edit request at pinned cursor offset.
     *
     * @param editor       editor
     * @param cursorOffset cursor offset
     * @param triggerMode  the next edit trigger mode.
     */
    void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode);

    /**
     * Generate the inline edit request at pinned cursor offset with specified dispose event.
     *
     * @param editor       editor
     * @param cursorOffset cursor offset
     * @param triggerMode  the next edit trigger mode.
     * @param disposeEvent dispose event before inline create.
     */
    void inlineEdit(@NotNull Editor editor, int cursorOffset, InlineTriggerModeEnum triggerMode,
            InlayDisposeEventEnum disposeEvent);

    /**
     * Apply inline edit change.
     *
     * @param editor current editor
     * @return determine if modified
     */
    boolean applyInlineEdit(@NotNull Editor editor);

    /**
     * Manage the lifecycle of inline completion
     *
     * @param editor        editor
     * @param disposeAction disposeAction
     */
    void disposeInlineEdits(@NotNull Editor editor, InlayDisposeEventEnum disposeAction, String commandName);

    /**
     * Determine if current show inline edit.
     *
     * @param editor editor
     * @return result if already show an inline edit.
     */
    boolean hasInlineEdits(@NotNull Editor editor);
}
