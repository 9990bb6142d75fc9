// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;

/** What an editor action does in an editor, at a caret. */
public abstract class EditorActionHandler {
    public final boolean isEnabled(Editor editor, Caret caret, DataContext dataContext) {
        return isEnabledForCaret(editor, caret == null ? editor.getCaretModel().getPrimaryCaret() : caret, dataContext);
    }

    protected boolean isEnabledForCaret(Editor editor, Caret caret, DataContext dataContext) {
        return true;
    }

    public final void execute(Editor editor, Caret contextCaret, DataContext dataContext) {
        doExecute(editor, contextCaret, dataContext);
    }

    protected void doExecute(Editor editor, Caret caret, DataContext dataContext) {
    }

    public boolean executeInCommand(Editor editor, DataContext dataContext) {
        return true;
    }
}
