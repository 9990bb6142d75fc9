package com.tordenix.intellij.qoder.listener.model;

import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.VisualPosition;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A snapshot of an editor taken at a command's start or end: the document's modification stamp,
 * the caret and the selection. Comparing two tells typing, caret moves and no-op commands apart.
 */
@Getter
@AllArgsConstructor
public class CommandEditorState {

    private final long modificationStamp;

    private final int offset;

    private final VisualPosition visualPosition;

    private final String selectionText;

    public static CommandEditorState createCommandState(Editor editor) {
        return new CommandEditorState(editor.getDocument().getModificationStamp(), editor.getCaretModel().getOffset(),
                editor.getCaretModel().getVisualPosition(), editor.getSelectionModel().getSelectedText());
    }
}
