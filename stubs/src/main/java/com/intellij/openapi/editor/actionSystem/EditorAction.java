// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.actionSystem;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.editor.Editor;

/** An action run by its handler in the editor of the event. */
public abstract class EditorAction extends AnAction {
    private EditorActionHandler handler;

    protected EditorAction(EditorActionHandler defaultHandler) {
        handler = defaultHandler;
    }

    public final EditorActionHandler getHandler() {
        return handler;
    }

    /** Puts a handler (that wraps the one it replaces, as an editorActionHandler does) in place; the previous one. */
    public final synchronized EditorActionHandler setupHandler(EditorActionHandler newHandler) {
        EditorActionHandler previous = handler;
        handler = newHandler;
        return previous;
    }

    @Override
    public void update(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        e.getPresentation().setEnabled(editor != null && handler.isEnabled(editor, null, e.getDataContext()));
    }

    @Override
    public void actionPerformed(AnActionEvent e) {
        Editor editor = e.getData(CommonDataKeys.EDITOR);
        if (editor != null) handler.execute(editor, editor.getCaretModel().getCurrentCaret(), e.getDataContext());
    }
}
