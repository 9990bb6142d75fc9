// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.actions;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.actionSystem.EditorWriteActionHandler;

import java.awt.datatransfer.Transferable;

/** Pastes: the clipboard's contents are taken before the write action that inserts them. */
public class BasePasteHandler extends EditorWriteActionHandler {
    private static final int MAX_PASTE_LENGTH = 100 * 1024 * 1024;
    protected Transferable myTransferable;

    public static boolean isContentTooLarge(int contentLength) {
        return contentLength > MAX_PASTE_LENGTH;
    }

    @Override
    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        myTransferable = EditorModificationUtil.getContentsToPasteToEditor(PasteAction.TRANSFERABLE_PROVIDER.getData(dataContext));
        super.doExecute(editor, caret, dataContext);
    }

    @Override
    public void executeWriteAction(Editor editor, Caret caret, DataContext dataContext) {
        if (myTransferable != null) com.intellij.openapi.editor.EditorCopyPasteHelper.getInstance().pasteTransferable(editor, myTransferable);
    }
}
