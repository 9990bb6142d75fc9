// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor;

import com.intellij.util.Producer;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

public final class EditorModificationUtil {
    private EditorModificationUtil() {
    }

    /** Whether the editor's document may be changed: not a viewer, not read-only. */
    public static boolean checkModificationAllowed(Editor editor) {
        return !editor.isViewer() && editor.getDocument().isWritable();
    }

    /** Replaces the selection, or inserts at the caret; returns the caret offset after the text. */
    public static int insertStringAtCaret(Editor editor, String s, boolean toProcessOverwriteMode, boolean toMoveCaret) {
        SelectionModel selection = editor.getSelectionModel();
        int start = selection.hasSelection() ? selection.getSelectionStart() : editor.getCaretModel().getOffset();
        int end = selection.hasSelection() ? selection.getSelectionEnd() : start;
        editor.getDocument().replaceString(start, end, s);
        selection.removeSelection();
        int offset = start + s.length();
        if (toMoveCaret) editor.getCaretModel().moveToOffset(offset);
        return offset;
    }

    public static String getStringContent(Transferable content) {
        try {
            return content.isDataFlavorSupported(DataFlavor.stringFlavor) ? (String) content.getTransferData(DataFlavor.stringFlavor) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The contents to paste: the provider's when given, else the system clipboard's. */
    public static Transferable getContentsToPasteToEditor(Producer<Transferable> producer) {
        if (producer != null) return producer.produce();
        try {
            return Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
