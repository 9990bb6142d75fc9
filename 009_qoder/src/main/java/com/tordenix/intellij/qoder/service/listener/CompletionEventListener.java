/*
 * Callback contract for inline completion: one method fires when an editor accepts a completion
 * inlay item, the other when an inlay list is disposed, with the cause as an enum.
 */
package com.tordenix.intellij.qoder.service.listener;

import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayItem;
import com.tordenix.intellij.qoder.editor.model.CosyEditorInlayList;
import com.tordenix.intellij.qoder.editor.model.InlayDisposeEventEnum;
import com.intellij.openapi.editor.Editor;

public interface CompletionEventListener {

    void acceptCompletion(Editor editor, CosyEditorInlayItem completionItem);

    void disposeCompletion(CosyEditorInlayList cosyEditorInlayList, InlayDisposeEventEnum disposeEvent);
}
