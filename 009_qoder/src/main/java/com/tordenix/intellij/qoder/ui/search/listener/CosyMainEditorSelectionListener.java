/*
 * On a selection change in a main editor, attaches a single CosyEditorScrollBarAdjustmentListener
 * instance to both scroll bars of the editor's enclosing scroll pane, so scrolling that editor
 * closes the chat popup. Editors of other kinds, and editors without a scroll pane, are ignored.
 */
package com.tordenix.intellij.qoder.ui.search.listener;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorKind;
import com.intellij.openapi.editor.event.SelectionEvent;
import com.intellij.openapi.editor.event.SelectionListener;
import com.intellij.util.ui.UIUtil;

import java.awt.event.AdjustmentListener;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.jetbrains.annotations.NotNull;

public class CosyMainEditorSelectionListener implements SelectionListener {
    @Override
    public void selectionChanged(@NotNull SelectionEvent event) {
        Editor editor = event.getEditor();
        if (editor == null) {
            return;
        }
        if (EditorKind.MAIN_EDITOR.equals(editor.getEditorKind())) {
            JComponent editorComponent = editor.getContentComponent();
            JScrollPane scrollPane = UIUtil.getParentOfType(JScrollPane.class, editorComponent);
            if (scrollPane != null) {
                AdjustmentListener[] adjustmentListeners = scrollPane.getVerticalScrollBar().getAdjustmentListeners();
                // Only the vertical bar is checked for a listener of this exact class; both bars
                // receive it in the same step, so repeated selections do not stack listeners.
                if (Arrays.stream(adjustmentListeners)
                        .anyMatch(e -> CosyEditorScrollBarAdjustmentListener.class.equals(e.getClass()))) {
                    return;
                }
                CosyEditorScrollBarAdjustmentListener myScrollBarAdjustmentListener = new CosyEditorScrollBarAdjustmentListener();
                scrollPane.getVerticalScrollBar().addAdjustmentListener(myScrollBarAdjustmentListener);
                scrollPane.getHorizontalScrollBar().addAdjustmentListener(myScrollBarAdjustmentListener);
            }
        }
    }
}
