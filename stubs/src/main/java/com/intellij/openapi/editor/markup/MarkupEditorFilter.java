// Stand-in for the IDE platform (IntelliJ Platform API): only the members this project calls.
package com.intellij.openapi.editor.markup;

import com.intellij.openapi.editor.Editor;

public interface MarkupEditorFilter {
    MarkupEditorFilter EMPTY = editor -> true;

    boolean avaliableIn(Editor editor);
}
