// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.ex.util;

import com.intellij.openapi.Disposable;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.util.Disposer;

public final class EditorUtil {
    private EditorUtil() {
    }

    /** Disposes the disposable when the editor is released (at once when it already is). */
    public static void disposeWithEditor(Editor editor, Disposable disposable) {
        if (editor.isDisposed()) Disposer.dispose(disposable);
        else if (editor instanceof EditorImpl) Disposer.register(((EditorImpl) editor).getDisposable(), disposable);
    }
}
