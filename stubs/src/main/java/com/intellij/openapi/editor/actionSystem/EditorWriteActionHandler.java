// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/** An editor action handler that changes the document, in a write action. */
public abstract class EditorWriteActionHandler extends EditorActionHandler {
    @Override
    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
        ApplicationManager.getApplication().runWriteAction(() -> executeWriteAction(editor, caret, dataContext));
    }

    public abstract void executeWriteAction(Editor editor, Caret caret, DataContext dataContext);
}
