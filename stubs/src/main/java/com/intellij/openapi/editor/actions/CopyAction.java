// Stand-in for the IDE platform (IntelliJ Platform API): the editor's copy action, which the host registers.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorAction;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.ide.CopyPasteManager;

import java.awt.datatransfer.StringSelection;

/** The editor's copy (EditorCopy): the selected text to the clipboard. */
public class CopyAction extends EditorAction {
    public CopyAction() {
        super(new EditorActionHandler() {
            @Override
            protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
                String text = editor.getSelectionModel().getSelectedText();
                if (text != null) CopyPasteManager.getInstance().setContents(new StringSelection(text));
            }
        });
    }
}
